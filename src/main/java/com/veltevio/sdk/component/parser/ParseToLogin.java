/*
 * Serves provider requests by the URI's "action" query parameter. "query" returns the login info
 * file in the app files dir and recreates it empty when mode contains "w". "notify" sends a change
 * notice on a content URI built from notify_auth and returns null. "get_uin" deletes files in
 * fl_game_uin that it can lock, writes the names of the still-locked ones to a separate file and
 * returns that file. A null context or an unknown action returns null.
 */
package com.veltevio.sdk.component.parser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veltevio.sdk.plugin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ParseToLogin implements IUriParser {

    private static final String action_key = "action";
    private static final String action_query = "query";
    private static final String action_notify = "notify";
    private static final String action_get_uin = "get_uin";

    @Override
    public File parseToFile(Context context, Uri uri, String mode) {
        if (context == null) {
            return null;
        }

        // A missing action matches no branch and ends in the final return null.
        String action = uri.getQueryParameter(action_key);
        if (action_query.equals(action)) {
            return getLoginInfoFile(context, mode);
        } else if (action_notify.equals(action)) {
            String notifyAuth = uri.getQueryParameter("notify_auth");
            if (TextUtils.isEmpty(notifyAuth)) {
                return null;
            }
            Uri notifyUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(notifyAuth).build();
            context.getContentResolver().notifyChange(notifyUri, null);
        } else if (action_get_uin.equals(action)) {
            return getGameUinInfoFile(context);
        }
        return null;
    }

    private File getLoginInfoFile(Context context, String mode) {
        File dir = new File(context.getFilesDir(), "fl_sdk_login_info");

        // Modes such as "w", "rw" and "wt" all contain w, so the file is deleted and recreated
        // empty, while "r" leaves it alone. A failed createNewFile is only printed, and the exists
        // check below decides the result.
        if (mode != null && mode.contains("w")) {
            if (dir.exists()) {
                dir.delete();
            }
            try {
                dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (dir.exists()) {
            return dir;
        }
        return null;
    }

    private File getGameUinInfoFile(Context context) {
        File gameDir = new File(context.getFilesDir(), "fl_game_uin");
        if (!gameDir.exists()) {
            return null;
        }
        File[] listFiles = gameDir.listFiles();
        if (listFiles == null) {
            return null;
        }

        // Each listed name is followed by a comma, so locked files a and b give "a,b,".
        StringBuilder sb = new StringBuilder();
        for (File file : listFiles) {
            if (file == null) {
                continue;
            }
            // A file whose lock can't be taken is treated as in use and listed. A file this
            // process can lock is deleted.
            if (isLockByOther(file)) {
                sb.append(file.getName()).append(",");
            } else {
                file.delete();
            }
        }

        // The old file is removed first, so a failed write can never hand back an earlier list.
        File transFile = new File(context.getFilesDir(), "fl_game_uin_trans");
        if (transFile.exists()) {
            transFile.delete();
        }

        boolean writeSuccess = false;
        try {
            writeSuccess = FileUtils.writeFile(transFile.getAbsolutePath(), sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (writeSuccess) {
            return transFile;
        }
        // On a failed write, any partial file is removed and null is returned.
        transFile.delete();
        return null;
    }

    private boolean isLockByOther(File file) {
        // tryLock returns null when another process holds the lock. Any exception, such as an
        // overlapping lock within this JVM or a file that can't be opened, also counts as locked,
        // so that file is kept.
        try (RandomAccessFile ra = new RandomAccessFile(file, "rw");
             FileChannel channel = ra.getChannel()) {
            // try-with-resources releases the lock before returning, so the check leaves no lock
            // held.
            try (FileLock lock = channel.tryLock()) {
                return lock == null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }
}
