/*
 * Stand-in for HttpInfo of the outside OkHttp helper library in package com.okhttplib (no registry
 * here serves it). Written from this app's callers: it names a request (a URL for a GET, or files
 * to download) and carries the answer back.
 */
package com.okhttplib;

import com.okhttplib.callback.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

public class HttpInfo {

    private final String url;
    private final List<DownloadFile> downloadFiles;
    private volatile int retCode;
    private volatile String retDetail;

    private HttpInfo(Builder builder) {
        url = builder.url;
        downloadFiles = new ArrayList<>(builder.downloadFiles);
    }

    public static Builder Builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    /**
     * The response body after a success, or what went wrong after a failure.
     */
    public String getRetDetail() {
        return retDetail;
    }

    List<DownloadFile> getDownloadFiles() {
        return downloadFiles;
    }

    /**
     * Records the answer: the HTTP status, or -1 when no answer came.
     */
    void setResult(int code, String detail) {
        retCode = code;
        retDetail = detail;
    }

    @Override
    public String toString() {
        return "HttpInfo{url=" + url + ", retCode=" + retCode + ", retDetail=" + retDetail + "}";
    }

    public static class Builder {
        private String url;
        private final List<DownloadFile> downloadFiles = new ArrayList<>();

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Downloads url into saveDir + saveFileName (saveDir is created when missing).
         */
        public Builder addDownloadFile(String url, String saveDir, String saveFileName, ProgressCallback callback) {
            downloadFiles.add(new DownloadFile(url, saveDir, saveFileName, callback));
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }

    static class DownloadFile {
        final String url;
        final String saveDir;
        final String saveFileName;
        final ProgressCallback callback;

        DownloadFile(String url, String saveDir, String saveFileName, ProgressCallback callback) {
            this.url = url;
            this.saveDir = saveDir;
            this.saveFileName = saveFileName;
            this.callback = callback;
        }
    }
}
