package com.alibaba.ailabs.genie.assistant.sdk.agis;

/**
 * Asynchronous reply of a server call: the method it answers, a status and the JSON data.
 */
public interface IResponseCallback {
    /**
     * method repeats the request being answered, so one callback can serve several calls.
     */
    void onResponseCallback(int method, int status, String data);
}
