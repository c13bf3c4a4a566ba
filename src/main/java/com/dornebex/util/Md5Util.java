/*
 * Computes MD5 digests as lower-case hex, either of a string's UTF-8 bytes or of a file's bytes
 * read in 8192-byte chunks. Both paths get a fresh MessageDigest from newDigest and format the
 * 16-byte result with toHex, so every non-empty result is 32 characters long. A missing MD5
 * algorithm surfaces as IllegalStateException rather than a checked exception.
 */
package com.dornebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String getMD5(String text) {
        MessageDigest digest = newDigest();
        // A null text throws NullPointerException at getBytes; the empty string still yields a
        // full 32-character digest.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The MD5 of a file's bytes in lower-case hex, or "" when it cannot be read. */
    public static String getFileMD5s(File file) {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            // read returns -1 only at end of file, and only the first read bytes of the buffer are
            // valid, which matters for the short last chunk.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            // Any read failure, including a missing file, discards the partial digest and returns
            // "" instead of throwing.
            return "";
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte -1 into 255, so it prints "ff" rather than
            // "ffffffff"; %02x pads 0x0a to "0a", keeping two characters per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
