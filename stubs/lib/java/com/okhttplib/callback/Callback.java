/*
 * Stand-in for the request callback of the outside OkHttp helper library in package com.okhttplib
 * (no registry here serves it). Written from this app's callers. Both methods run on the Android
 * main thread.
 */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

import java.io.IOException;

public interface Callback {
    /**
     * The server answered with a 2xx status; info.getRetDetail() holds the body.
     */
    void onSuccess(HttpInfo info) throws IOException;

    /**
     * The request failed or the status was not 2xx; info.getRetDetail() tells why.
     */
    void onFailure(HttpInfo info) throws IOException;
}
