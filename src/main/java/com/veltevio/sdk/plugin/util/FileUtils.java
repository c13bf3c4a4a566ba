package com.veltevio.sdk.plugin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Writes the text as the file's whole content; false when it cannot be written. */
    public static boolean writeFile(String path, String content) {
        try (OutputStream out = new FileOutputStream(new File(path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
