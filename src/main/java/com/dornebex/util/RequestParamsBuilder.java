package com.dornebex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one request encoding: fields URL-encoded and joined by commas, then a last field that
 * signs them, the MD5 of the joined fields and the sign key.
 */
public class RequestParamsBuilder {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * The fields of head, user and tail in that order (a null array adds none), signed; the whole
     * is Base64-encoded when base64 is set.
     */
    public static String getRegisterAndLoginParams(String[] head, String[] user, String[] tail, boolean base64) {
        List<String> fields = new ArrayList<>();
        for (String[] part : new String[][]{head, user, tail}) {
            if (part != null) {
                fields.addAll(Arrays.asList(part));
            }
        }
        String signed = getDecodeParams(fields.toArray(new String[0]));
        return base64 ? Utils.getBase64(signed) : signed;
    }

    public static String getMobileVerifyCode(String mobile, String[] params) {
        return getRegisterAndLoginParams(new String[]{mobile}, params, null, true);
    }

    public static String mobileLogin(String mobile, String[] params, String pin) {
        return getRegisterAndLoginParams(new String[]{mobile, pin}, params, null, true);
    }

    public static String getURLEncoded(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(Utils.toURLEncoded(fields[i]));
        }
        return sb.toString();
    }

    /** The signed form the server decodes: the encoded fields and their MD5 sign. */
    public static String getDecodeParams(String[] fields) {
        String joined = getURLEncoded(fields);
        return joined + "," + Md5Util.getMD5(joined + SIGN_KEY);
    }
}
