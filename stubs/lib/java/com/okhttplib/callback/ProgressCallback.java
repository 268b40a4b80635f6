/*
 * Stand-in for the download progress callback of the outside OkHttp helper library in package
 * com.okhttplib (no registry here serves it). Written from this app's callers.
 */
package com.okhttplib.callback;

public interface ProgressCallback {
    /**
     * Runs on the Android main thread each time the percentage grows, and once more with percent
     * 100 and done true after the whole file is written and closed. contentLength is -1 when the
     * server does not tell it; the percentage then stays 0 until done.
     */
    void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done);
}
