package com.dornebex.login;

/**
 * What the game gets on a login: the account's uid and its login token.
 */
public class LoginResult {

    /**
     * Both may be empty strings when the login data could not be parsed.
     */
    private final String uid;
    private final String token;

    public LoginResult(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
