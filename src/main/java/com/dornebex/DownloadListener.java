/*
 * Receives a download's outcome on the main thread: true once the file is fully written.
 */
package com.dornebex;

public interface DownloadListener {
    void onDownloadResult(boolean isSuccess);
}
