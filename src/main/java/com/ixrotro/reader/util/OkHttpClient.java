/*
 * Static wrapper that configures the OkHttpUtil library and sends asynchronous GET, POST, PUT,
 * DELETE and upload requests through it. Before most requests it broadcasts a loading intent to
 * the application context. It then refills a shared header map with the user id and channel code
 * and attaches it to the request builder. Callbacks are wrapped in EfunboxCallBack, and results
 * and exceptions also pass the interceptors registered at init. Overloads taking an Activity hand
 * it to OkHttpUtil.getDefault(activity); the others use the library's default instance.
 */
package com.ixrotro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.BaseCallback;
import com.okhttplib.cookie.PersistentCookieJar;
import com.okhttplib.cookie.cache.SetCookieCache;
import com.okhttplib.cookie.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Http远程请求
 */

public class OkHttpClient {
    /**
     * Both directories sit under the external storage root, which is why the init method's comment
     * asks for disk read/write permissions in the manifest.
     */
    private static String downloadFileDir = Environment.getExternalStorageDirectory().getPath() + "/okHttp_download/";
    private static String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/okHttp_cache";// 缓存地址
    /**
     * Shared by every request method and refilled by refHeader just before each send; it stays
     * null until init or the first request.
     */
    private static Map<String, String> mHeaders;// Http-Header

    /**
     * Http框架初始化
     * AndroidManifest.xml中增加读/写磁盘权限
     */
    public static void initOkHttpUtil(Context context) {
        // Timeouts are in seconds, so a connection gets 10 s while reads and writes each get 300
        // s. The cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes. The cookie jar stores
        // cookies through SharedPreferences, so they outlive the process.
        OkHttpUtil.init(context)
                .setConnectTimeout(10) // 连接超时时长x秒
                .setWriteTimeout(300)  // 写入超时时长x秒
                .setReadTimeout(300)   // 读取超时时长x秒
                .setMaxCacheSize(10 * 1024 * 1024) // 缓存空间大小
                .setCacheType(1) // 缓存类型
                .setHttpLogTAG("HttpLog")
                .setIsGzip(false) // Gzip压缩，需要服务端支持
                .setShowHttpLog(true) // 显示请求日志
                .setShowLifecycleLog(false) // 显示Activity销毁日志
                .setRetryOnConnectionFailure(false) // 失败后不自动重连
                .setCachedDir(new File(cacheDir))
                .setDownloadFileDir(downloadFileDir)
                .setResponseEncoding("UTF-8")
                .setRequestEncoding("UTF-8")
                .addResultInterceptor(HttpInterceptor.ResultInterceptor)
                .addExceptionInterceptor(HttpInterceptor.ExceptionInterceptor)
                .setCookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)))
                .build();
        // Fills the header map at startup so it exists before any request.
        refHeader();
    }

    /**
     * Clears and refills the map rather than adding to it, so a changed uid or channel code from
     * Consts replaces the old value on the next request.
     */
    private static void refHeader() {
        if (mHeaders == null) mHeaders = new HashMap<>();
        mHeaders.clear();
        mHeaders.put("uid", Consts.getUID());
        mHeaders.put("channelCode", Consts.getUmengChannel());  //友盟渠道号
    }

    /**
     * GET \ DELETE 可直接拼接参数到URL中
     * 异步请求
     */
    public static void doGetAsync(Activity actvity, HttpInfo.Builder httpInfoBuilder,
                                  BaseCallback callBack) {

        // Inside the QR login activity, only URLs without /user/isLogin trigger the loading
        // broadcast. Elsewhere the three listed URL fragments are exempt, so a GET to
        // .../posts/list?page=2 from any other activity sends no broadcast.
        if (actvity.getLocalClassName().contains("LoginQRAlertActivity")) {
            // build() is called here only to read the URL; headers are added to the same builder
            // afterwards.
            if (!httpInfoBuilder.build().getUrl().contains("/user/isLogin")) {
                Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
                Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
            }
        } else if (!httpInfoBuilder.build().getUrl().contains("posts/list") &&
                !httpInfoBuilder.build().getUrl().contains("/userRead/check")
                && !httpInfoBuilder.build().getUrl().contains("/order/info/")) {
            Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
            Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
        }

        // Headers are refreshed just before addHeads, so the request carries the current values.
        refHeader();
        OkHttpUtil.getDefault(actvity)
                .doGetAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build(), new EfunboxCallBack(callBack));
    }

    /**
     * Works like the Activity overload, without the QR-login special case, and sends through the
     * default instance.
     */
    public static void doGetAsync(HttpInfo.Builder httpInfoBuilder, BaseCallback callBack) {
        if (!httpInfoBuilder.build().getUrl().contains("posts/list") &&
                !httpInfoBuilder.build().getUrl().contains("/userRead/check")
                && !httpInfoBuilder.build().getUrl().contains("/order/info/")) {
            Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
            Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
        }
        refHeader();
        OkHttpUtil.getDefault()
                .doGetAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build(), new EfunboxCallBack(callBack));
    }

    /**
     * POST \ PUT 可直接拼接参数到URL中
     * 异步请求
     */

    public static void doPostAsync(Activity actvity, HttpInfo.Builder httpInfoBuilder,
                                   BaseCallback callBack) {
        // Unlike the overload without an Activity, this one always broadcasts loading, with no URL
        // exemption.
        Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
        refHeader();

        OkHttpUtil.getDefault(actvity)
                .doPostAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build(), new EfunboxCallBack(callBack));
    }

    public static void doPostAsync(HttpInfo.Builder httpInfoBuilder, BaseCallback callBack) {
        // URLs containing playLog are sent without the loading broadcast.
        if (!httpInfoBuilder.build().getUrl().contains("playLog")) {
            Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
            Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
        }

        refHeader();
        OkHttpUtil.getDefault()
                .doPostAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build(), new EfunboxCallBack(callBack));

    }

    /**
     * Always broadcasts loading before the PUT, like the Activity POST overload.
     */
    public static void doPutAsync(Activity actvity, HttpInfo.Builder httpInfoBuilder, BaseCallback callBack) {
        Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);

        refHeader();
        OkHttpUtil.getDefault(actvity)
                .doPutAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build(), new EfunboxCallBack(callBack));
    }

    public static void doDeleteAsync(Activity actvity, HttpInfo.Builder httpInfoBuilder,
                                     BaseCallback callBack) {
        Intent intent = new Intent("com.ixrotro.reader.show.page.loading");
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
        refHeader();
        OkHttpUtil.getDefault(actvity)
                .doDeleteAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build(), new EfunboxCallBack(callBack));
    }

    /**
     * Unlike the other senders, this one neither broadcasts loading nor wraps a callback in
     * EfunboxCallBack; only the headers are added.
     */
    public static void doUploadFile(Activity actvity, HttpInfo.Builder httpInfoBuilder) {
        refHeader();
        OkHttpUtil.getDefault(actvity)
                .doUploadFileAsync(httpInfoBuilder.
                        addHeads(mHeaders).
                        build());
    }

}
