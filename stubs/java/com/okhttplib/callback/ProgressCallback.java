// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// Progress and result of a file upload (HttpInfo.Builder.addUploadFile).
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

public abstract class ProgressCallback {

    /** Upload progress, on the thread that sends the request. */
    public void onProgressAsync(int percent, long bytesTotal, long bytesCurrent, boolean done) {
    }

    /** Upload progress, on the main thread. */
    public void onProgressMain(int percent, long bytesTotal, long bytesCurrent, boolean done) {
    }

    /** Called once at the end, on the main thread, for success and failure alike. */
    public void onResponseMain(String filePath, HttpInfo info) {
    }
}
