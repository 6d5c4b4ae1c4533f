// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// Result of one request: exactly one of the two methods is called, on the main thread.
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

import java.io.IOException;

public interface Callback extends BaseCallback {

    /** The server answered with an HTTP 2xx status; getRetDetail() holds the body. */
    void onSuccess(HttpInfo info) throws IOException;

    /** No answer, a timeout or a non-2xx status; getRetDetail() holds a readable error text. */
    void onFailure(HttpInfo info) throws IOException;
}
