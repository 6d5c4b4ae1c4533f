package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Supplies the app's media policy when the ASR server asks for it.
 */
public interface OnGetMediaPolicyListener {
    /**
     * Sent to the server under "mp"; the listener is held weakly.
     */
    int onGetMediaPolicy();
}
