/*
 * Stand-in for OkHttpUtil of the outside OkHttp helper library in package com.okhttplib (no
 * registry here serves it). Written from this app's callers; the HTTP work is handed on to OkHttp.
 * Requests run asynchronously and every callback is delivered on the Android main thread.
 *
 * Host setting: the system property "okhttplib.hosts" sends the requests for a named host to
 * another host and port (e.g. a stand-in server on this machine) without changing the URLs the app
 * names: "www.vendor.example=127.0.0.1:8080", several pairs joined by ','. It is read on every
 * request; a host it does not name is left as it is.
 */
package com.okhttplib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    /**
     * Clients made by the builder share this one's connection pool and threads.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder().addInterceptor(OkHttpUtil::mapHost).build();
    private static final String HOSTS_PROPERTY = "okhttplib.hosts";
    private static OkHttpUtil sDefault;

    private final OkHttpClient client;

    private OkHttpUtil(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpUtil getDefault() {
        if (sDefault == null) {
            sDefault = new OkHttpUtil(BASE_CLIENT);
        }
        return sDefault;
    }

    public static Builder Builder() {
        return new Builder();
    }

    /**
     * GETs info's URL. A 2xx answer goes to onSuccess with the body as retDetail; anything else
     * (no answer, other status, bad URL) goes to onFailure.
     */
    public void doGetAsync(HttpInfo info, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(info.getUrl()).get().build();
        } catch (RuntimeException e) {
            info.setResult(-1, String.valueOf(e));
            deliver(info, callback, false);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                info.setResult(-1, String.valueOf(e));
                deliver(info, callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    ResponseBody body = r.body();
                    info.setResult(r.code(), body == null ? "" : body.string());
                    deliver(info, callback, r.isSuccessful());
                } catch (IOException e) {
                    info.setResult(-1, String.valueOf(e));
                    deliver(info, callback, false);
                }
            }
        });
    }

    /**
     * Downloads each file that info names, reporting progress to its ProgressCallback. A failed
     * download is logged and its partial file deleted; its callback hears nothing more.
     */
    public void doDownloadFileAsync(HttpInfo info) {
        for (HttpInfo.DownloadFile file : info.getDownloadFiles()) {
            Request request;
            try {
                request = new Request.Builder().url(file.url).get().build();
            } catch (RuntimeException e) {
                fail(info, file, null, String.valueOf(e));
                continue;
            }
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(info, file, null, String.valueOf(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    File target = new File(file.saveDir, file.saveFileName);
                    try (Response r = response) {
                        ResponseBody body = r.body();
                        if (!r.isSuccessful() || body == null) {
                            fail(info, file, null, "HTTP " + r.code() + " " + r.message());
                            return;
                        }
                        save(body, target, file.callback);
                        info.setResult(r.code(), target.getAbsolutePath());
                    } catch (IOException e) {
                        fail(info, file, target, String.valueOf(e));
                    }
                }
            });
        }
    }

    private static void save(ResponseBody body, File target, ProgressCallback callback) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long total = body.contentLength();
        long written = 0;
        int reported = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                // 100 is kept for the end, after the file is closed.
                int percent = total > 0 ? (int) Math.min(99, written * 100 / total) : 0;
                if (percent != reported) {
                    reported = percent;
                    progress(callback, percent, written, total, false);
                }
            }
        }
        progress(callback, 100, written, total, true);
    }

    private static void progress(ProgressCallback callback, int percent, long written, long total, boolean done) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onProgressMain(percent, written, total, done));
        }
    }

    private static void fail(HttpInfo info, HttpInfo.DownloadFile file, File partial, String why) {
        info.setResult(-1, why);
        if (partial != null) {
            partial.delete();
        }
        Log.w(TAG, "download of " + file.url + " failed: " + why);
    }

    /**
     * Sends the request to the host and port that "okhttplib.hosts" gives for its host, if any.
     */
    private static Response mapHost(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        for (String pair : System.getProperty(HOSTS_PROPERTY, "").split(",")) {
            String[] hostAndTarget = pair.trim().split("=", 2);
            if (hostAndTarget.length == 2 && hostAndTarget[0].equalsIgnoreCase(request.url().host())) {
                HttpUrl target = HttpUrl.get("http://" + hostAndTarget[1].trim());
                request = request.newBuilder()
                        .url(request.url().newBuilder().host(target.host()).port(target.port()).build())
                        .build();
                break;
            }
        }
        return chain.proceed(request);
    }

    private static void deliver(HttpInfo info, Callback callback, boolean success) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (success) {
                    callback.onSuccess(info);
                } else {
                    callback.onFailure(info);
                }
            } catch (IOException e) {
                Log.w(TAG, "callback for " + info.getUrl() + " threw", e);
            }
        });
    }

    public static class Builder {
        private int readTimeout = -1;

        /**
         * Read timeout in seconds.
         */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public OkHttpUtil build() {
            OkHttpClient.Builder builder = BASE_CLIENT.newBuilder();
            if (readTimeout >= 0) {
                builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            }
            return new OkHttpUtil(builder.build());
        }
    }
}
