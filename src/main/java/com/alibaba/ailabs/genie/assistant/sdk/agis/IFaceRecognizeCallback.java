package com.alibaba.ailabs.genie.assistant.sdk.agis;

/**
 * Face-recognition result, as the "fr" string the server sends.
 */
public interface IFaceRecognizeCallback {
    /**
     * result is the raw "fr" string, passed on without parsing.
     */
    void onFaceRecognize(String result);
}
