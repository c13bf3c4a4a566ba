/*
 * Fetches a URL into a file on a new thread and posts the outcome to the main thread through
 * mainHandler. Static helpers work on what was fetched: comparing dotted versions, deleting
 * folders, unpacking zips, listing files by extension and reading text. The download path and the
 * unzip path share one copy loop, and neither loop closes its streams.
 */
package com.dornebex;

import android.os.Handler;
import android.os.Looper;

import com.dornebex.util.SHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Downloads a file in the background and works on what it brings: zips, versions, folders.
 */
public class DownloadHelper {

    private static final DownloadHelper instance = new DownloadHelper();
    /**
     * Bound to the main looper, so onDownloadResult runs on the UI thread even though the transfer
     * runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadHelper getInstance() {
        return instance;
    }

    /** Fetches url into dir/fileName and tells the listener on the main thread. */
    public void downLoad(final String dir, final String fileName, final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false for a non-200 answer and for any IOException, including a malformed
                // URL or a folder that cannot be written, so the listener then hears false.
                boolean ok = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // Only 200 counts as success; a code such as 206 or 404 writes no file and
                    // reports false.
                    if (connection.getResponseCode() == 200) {
                        // The result of mkdirs is not checked; if the folder is still missing,
                        // FileOutputStream throws and the download reports false.
                        new File(dir).mkdirs();
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                            copy(in, out);
                        }
                        ok = true;
                    }
                } catch (IOException e) {
                    SHLog.i("download failed: " + e.getMessage());
                }
                // The flag is copied into a final local because the anonymous Runnable can only
                // capture effectively final variables.
                final boolean result = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Moves at most 8192 bytes per pass and writes only the count actually read, so the last short
     * chunk is not padded. It stops when read returns -1 and leaves both streams open for the
     * caller's try-with-resources to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** True when the dotted version a is newer than b; a missing part counts as 0. */
    public static boolean compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped. A part that is not an integer throws
        // NumberFormatException. Example: "1.2.10" against "1.2.9" compares 1=1, 2=2, then 10>9,
        // so the result is true.
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return l > r;
            }
        }
        // All parts are equal, counting missing ones as 0; for example "1.2" against "1.2.0"
        // returns false.
        return false;
    }

    /** Deletes the folder and all it holds. */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top-level deletion decides the result; children's results are ignored, but a
        // child that survives keeps its folder from being deleted.
        return file.delete();
    }

    /** Unpacks the zip into folder. */
    public static void upZipFile(File zip, String folder) throws ZipException, IOException {
        File target = new File(folder);
        target.mkdirs();
        // Entries are handled in the zip's stored order. A directory entry may be missing or come
        // after its files, which is why each file creates its own parent folders.
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        }
    }

    /** Names of the files in dir that end in "." + ext. */
    public static List<String> GetFiles(String dir, String ext) {
        // A missing folder makes listFiles return null, which yields an empty list rather than an
        // error.
        List<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive and needs the dot, so ext "json" accepts "a.json"
                // but neither "a.JSON" nor "ajson".
                if (file.isFile() && file.getName().endsWith("." + ext)) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    public static String getFileNameNoEx(String fileName) {
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole; "pack.v2.zip" becomes
        // "pack.v2".
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The file's text without surrounding white space, or "" when it cannot be read. */
    public static String readFileContent(File file) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending and '\n' is added back, so "\r\n" files come
                // back with plain '\n' separators.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString().trim();
    }
}
