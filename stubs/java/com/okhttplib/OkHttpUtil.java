// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// A small HTTP client over okhttp3: every request ends in exactly one callback, posted to the
// main thread after the call has returned.
package com.okhttplib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;
import com.okhttplib.interceptor.ExceptionInterceptor;
import com.okhttplib.interceptor.ResultInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.get("application/octet-stream");

    private static OkHttpClient client;
    private static List<ResultInterceptor> resultInterceptors = new ArrayList<>();
    private static List<ExceptionInterceptor> exceptionInterceptors = new ArrayList<>();

    /** Requests made through getDefault(Activity) report nothing once this is finishing. */
    private final Activity activity;

    private OkHttpUtil(Activity activity) {
        this.activity = activity;
    }

    /** Starts the configuration; build() makes the client that getDefault uses. */
    public static Builder init(Context context) {
        return new Builder();
    }

    public static OkHttpUtil getDefault() {
        return new OkHttpUtil(null);
    }

    /** Callbacks of requests made through the result are dropped once the activity is finishing. */
    public static OkHttpUtil getDefault(Activity activity) {
        // In this stub the activity only mutes callbacks: the request itself still runs to its
        // end. okhttplib binds the request to the activity's lifecycle and cancels it when the
        // activity is destroyed.
        return new OkHttpUtil(activity);
    }

    public void doGetAsync(HttpInfo info, Callback callback) {
        request(info, "GET", callback);
    }

    public void doPostAsync(HttpInfo info, Callback callback) {
        request(info, "POST", callback);
    }

    public void doPutAsync(HttpInfo info, Callback callback) {
        request(info, "PUT", callback);
    }

    public void doDeleteAsync(HttpInfo info, Callback callback) {
        request(info, "DELETE", callback);
    }

    /**
     * Multipart POST of the file given to addUploadFile, under its field name; addParam values
     * go along as form fields. Progress and the one final result go to its ProgressCallback.
     */
    public void doUploadFileAsync(final HttpInfo info) {
        final ProgressCallback progressCallback = info.getProgressCallback();
        Request request;
        try {
            File file = new File(info.getUploadFilePath());
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : info.getParams().entrySet()) {
                body.addFormDataPart(param.getKey(), valueOf(param.getValue()));
            }
            body.addFormDataPart(info.getUploadFieldName(), file.getName(),
                    new ProgressRequestBody(RequestBody.create(file, FILE), progressCallback));
            request = newRequest(info, HttpUrl.get(info.getUrl())).post(body.build()).build();
        } catch (RuntimeException e) {
            failed(info, HttpInfo.REQUEST_ERROR, "请求无效：" + e, null);
            deliverUpload(intercept(info, false), progressCallback);
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                noAnswer(info, e);
                deliverUpload(intercept(info, false), progressCallback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = answered(info, response);
                deliverUpload(intercept(info, success), progressCallback);
            }
        });
    }

    private void request(final HttpInfo info, String method, final Callback callback) {
        Request request;
        try {
            request = buildRequest(info, method);
        } catch (RuntimeException e) {
            failed(info, HttpInfo.REQUEST_ERROR, "请求无效：" + e, null);
            deliver(intercept(info, false), callback, false);
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                noAnswer(info, e);
                deliver(intercept(info, false), callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = answered(info, response);
                deliver(intercept(info, success), callback, success);
            }
        });
    }

    /**
     * GET and DELETE carry the params in the query. POST and PUT send the JSON as the body, or
     * else the params as a form body; when both are given the params go in the query.
     */
    private static Request buildRequest(HttpInfo info, String method) {
        HttpUrl url = HttpUrl.get(info.getUrl());
        Map<String, String> params = info.getParams();
        RequestBody body = null;
        boolean paramsInQuery = true;
        if (method.equals("POST") || method.equals("PUT")) {
            if (info.getParamJson() != null) {
                body = RequestBody.create(info.getParamJson(), JSON);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), valueOf(param.getValue()));
                }
                body = form.build();
                paramsInQuery = false;
            }
        }
        if (paramsInQuery && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            url = urlBuilder.build();
        }
        return newRequest(info, url).method(method, body).build();
    }

    private static Request.Builder newRequest(HttpInfo info, HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> head : info.getHeads().entrySet()) {
            // A header cannot carry null; such an entry is left out.
            if (head.getValue() != null) {
                builder.header(head.getKey(), head.getValue());
            }
        }
        return builder;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private static OkHttpClient client() {
        if (client == null) {
            throw new IllegalStateException("OkHttpUtil.init(context)...build() has not run");
        }
        return client;
    }

    /** Reads the whole answer into info. Returns true for HTTP 2xx. */
    private static boolean answered(HttpInfo info, Response response) {
        String body;
        try (ResponseBody responseBody = response.body()) {
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            noAnswer(info, e);
            return false;
        }
        if (response.isSuccessful()) {
            info.setResult(HttpInfo.SUCCESSFUL, response.code(), body, response);
            return true;
        }
        failed(info, HttpInfo.SERVER_ERROR, "服务器错误：HTTP " + response.code(), response);
        return false;
    }

    private static void noAnswer(HttpInfo info, IOException e) {
        if (e instanceof InterruptedIOException) {
            failed(info, HttpInfo.CONNECTION_TIMEOUT, "请求超时：" + e, null);
        } else {
            failed(info, HttpInfo.NET_ERROR, "网络连接失败：" + e, null);
        }
    }

    private static void failed(HttpInfo info, int retCode, String detail, Response response) {
        info.setResult(retCode, response == null ? 0 : response.code(), detail, response);
    }

    /** Passes a finished request through the result or the exception interceptors. */
    private static HttpInfo intercept(HttpInfo info, boolean success) {
        if (success) {
            for (ResultInterceptor interceptor : resultInterceptors) {
                info = interceptor.intercept(info);
            }
        } else {
            for (ExceptionInterceptor interceptor : exceptionInterceptors) {
                info = interceptor.intercept(info);
            }
        }
        return info;
    }

    private boolean activityGone() {
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    private void deliver(final HttpInfo info, final Callback callback, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activityGone()) {
                    return;
                }
                try {
                    if (success) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "callback of " + info.getUrl() + " threw", e);
                }
            }
        });
    }

    private void deliverUpload(final HttpInfo info, final ProgressCallback progressCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activityGone()) {
                    progressCallback.onResponseMain(info.getUploadFilePath(), info);
                }
            }
        });
    }

    /** Counts the bytes of the file as they are written and reports each new percent. */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressCallback progressCallback;

        ProgressRequestBody(RequestBody delegate, ProgressCallback progressCallback) {
            this.delegate = delegate;
            this.progressCallback = progressCallback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            ForwardingSink counting = new ForwardingSink(sink) {
                private long current;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    int percent = total > 0 ? (int) (current * 100 / total) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(percent, total, current, current >= total);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
            if (total == 0) {
                progress(100, 0, 0, true);
            }
        }

        private void progress(final int percent, final long total, final long current, final boolean done) {
            progressCallback.onProgressAsync(percent, total, current, done);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activityGone()) {
                        progressCallback.onProgressMain(percent, total, current, done);
                    }
                }
            });
        }
    }

    /**
     * Settings of the shared client. Timeouts, retry and the cookie jar are used; cache, gzip,
     * logging, download directory and encodings are accepted and not used (bodies are UTF-8).
     */
    public static class Builder {
        private int connectTimeout = 10;
        private int readTimeout = 10;
        private int writeTimeout = 10;
        private boolean retryOnConnectionFailure = true;
        private CookieJar cookieJar = CookieJar.NO_COOKIES;
        private final List<ResultInterceptor> resultInterceptors = new ArrayList<>();
        private final List<ExceptionInterceptor> exceptionInterceptors = new ArrayList<>();

        /** Seconds. */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Seconds. */
        public Builder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /** Seconds. */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * The size is ignored here, and the client is built without a response cache. okhttplib
         * sets up a disk cache of this size.
         */
        public Builder setMaxCacheSize(int maxCacheSize) {
            return this;
        }

        /**
         * Every cache type behaves the same in this stub, with no caching at all. okhttplib
         * chooses its caching policy from this value.
         */
        public Builder setCacheType(int cacheType) {
            return this;
        }

        public Builder setHttpLogTAG(String httpLogTAG) {
            return this;
        }

        /**
         * No gzip handling is added for any value, unlike okhttplib, which compresses requests
         * when this is true.
         */
        public Builder setIsGzip(boolean isGzip) {
            return this;
        }

        /**
         * Nothing is logged in this stub whatever the flag. okhttplib logs each request and
         * response when it is true.
         */
        public Builder setShowHttpLog(boolean showHttpLog) {
            return this;
        }

        public Builder setShowLifecycleLog(boolean showLifecycleLog) {
            return this;
        }

        public Builder setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder setCachedDir(File cachedDir) {
            return this;
        }

        /**
         * The directory is ignored, and this stub has no download call that could use it.
         * okhttplib saves downloaded files there.
         */
        public Builder setDownloadFileDir(String downloadFileDir) {
            return this;
        }

        public Builder setResponseEncoding(String responseEncoding) {
            return this;
        }

        public Builder setRequestEncoding(String requestEncoding) {
            return this;
        }

        /** Runs on every request answered with HTTP 2xx, before its callback. */
        public Builder addResultInterceptor(ResultInterceptor interceptor) {
            resultInterceptors.add(interceptor);
            return this;
        }

        /** Runs on every failed request, before its callback. */
        public Builder addExceptionInterceptor(ExceptionInterceptor interceptor) {
            exceptionInterceptors.add(interceptor);
            return this;
        }

        public Builder setCookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /** Makes the shared client; requests made after this use these settings. */
        public OkHttpUtil build() {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(retryOnConnectionFailure)
                    .cookieJar(cookieJar)
                    .build();
            OkHttpUtil.resultInterceptors = new ArrayList<>(resultInterceptors);
            OkHttpUtil.exceptionInterceptors = new ArrayList<>(exceptionInterceptors);
            return getDefault();
        }
    }
}
