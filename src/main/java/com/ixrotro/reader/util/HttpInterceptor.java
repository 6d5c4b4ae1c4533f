package com.ixrotro.reader.util;

import com.okhttplib.HttpInfo;
import com.okhttplib.interceptor.ExceptionInterceptor;
import com.okhttplib.interceptor.ResultInterceptor;
import com.orhanobut.logger.Logger;

/**
 * Http请求拦截器，在 OkHttpClient.initOkHttpUtil 中注册。
 * Both run before the callback is posted to the main thread, so they must not touch views.
 */
public class HttpInterceptor {

    /**
     * 请求结果拦截：结果原样交给回调。
     * The app reads every body itself (EfunboxCallBack parses it as HttpResultBean), so nothing
     * is changed here.
     */
    public static final ResultInterceptor ResultInterceptor = new ResultInterceptor() {
        @Override
        public HttpInfo intercept(HttpInfo info) {
            // The same object is returned, so the callback receives the result exactly as OkHttp
            // produced it.
            return info;
        }
    };

    /**
     * 请求异常拦截：记录失败日志。
     * The readable failure text stays in getRetDetail(), where the callbacks show it in toasts.
     */
    public static final ExceptionInterceptor ExceptionInterceptor = new ExceptionInterceptor() {
        @Override
        public HttpInfo intercept(HttpInfo info) {
            // Runs for every failed request, whether or not a callback later shows the error. The
            // full URL, including its query, goes to the log.
            Logger.e("请求失败：" + info.getUrl() + "--netCode:" + info.getNetCode() + "--" + info.getRetDetail());
            return info;
        }
    };
}
