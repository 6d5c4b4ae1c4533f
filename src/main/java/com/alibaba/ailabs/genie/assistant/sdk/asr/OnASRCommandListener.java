package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.os.Bundle;

/**
 * Callbacks of an ASRClient. Calls from the ASR server arrive on a binder thread; service status
 * changes arrive on the IPC thread ("ipc_core").
 */
public interface OnASRCommandListener {

    /**
     * Which results the client listens for; sent to the server as its result mode (the ordinal).
     */
    enum ASRListenerType {
        /**
         * This is the only constant, so the result mode sent is always 0.
         */
        DEFAULT_LISTENER
    }

    /**
     * Connection to the ASR service: connected (the client is registered) or not reachable.
     */
    enum ASRServiceStatus {
        ASR_SERVICE_STATUS_CONNECTED,
        ASR_SERVICE_STATUS_DISCONNECTED
    }

    /**
     * Recognition state reported by the server, by ordinal.
     */
    enum ASRStatus {
        /**
         * The order is the protocol: the server sends the ordinal, so reordering or inserting
         * constants changes the meaning.
         */
        ASR_STATUS_IDLE,
        ASR_STATUS_RECORDING,
        ASR_STATUS_RECOGNIZING,
        ASR_STATUS_FINISH
    }

    /**
     * bundle is the whole status message, including the "s" key.
     */
    void onASRStatusUpdated(ASRStatus status, Bundle bundle);

    /**
     * A recognised command for this client, e.g. domain "AliGenie.Gesture.Recognition", command
     * "/Next", data "{}". Null counts as not handled.
     */
    ASRCommandReturn onNLUResult(String domain, String command, String data, Bundle bundle);

    /**
     * Fills in what is on screen, sent back as the app context of the next request.
     */
    void getAppContextData(AppContextData data);

    /**
     * Answers asrToClient id 1; the returned Bundle goes to the server unchanged.
     */
    Bundle getSceneInfo(Bundle bundle);

    /**
     * Any other request of the ASR server; the reply goes back as is.
     */
    Bundle asrToClient(Bundle bundle);

    /**
     * Arrives on ipc_core, not on a binder thread.
     */
    void onASRServiceStatusUpdated(ASRServiceStatus status);
}
