/*
 * Maps a provider path to its parser: only "user_login" yields one, and any other path, including
 * null, gets null.
 */
package com.veltevio.sdk.component.parser;

public final class ProviderParserFactory {

    public static final String user_login = "user_login";

    public IUriParser createParser(String path) {
        if (user_login.equals(path)) {
            return new ParseToLogin();
        }
        return null;
    }
}
