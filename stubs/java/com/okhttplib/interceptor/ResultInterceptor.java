// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// Sees every answered request (HTTP 2xx) before its callback runs.
package com.okhttplib.interceptor;

import com.okhttplib.HttpInfo;

public interface ResultInterceptor {

    /** Runs on the request's worker thread; the returned info goes on to the callback. */
    HttpInfo intercept(HttpInfo info);
}
