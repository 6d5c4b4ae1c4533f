// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// Sees every failed request (no answer, timeout, non-2xx status) before its callback runs.
package com.okhttplib.interceptor;

import com.okhttplib.HttpInfo;

public interface ExceptionInterceptor {

    /** Runs before the failure is delivered; the returned info goes on to the callback. */
    HttpInfo intercept(HttpInfo info);
}
