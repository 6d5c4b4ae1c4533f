package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.os.Bundle;

/**
 * Outcome of a command: whether it was handled, a message to speak and two dialog flags. It goes
 * back to the server as a Bundle (getReturnEx).
 */
public class ASRCommandReturn {

    /**
     * Every field starts false or null, so a new instance reads as not handled. ASRClient sends
     * such an instance when the listener gives nothing.
     */
    private boolean isHandled;
    private String spokenMessage;
    private boolean isOpenFarMic;
    private boolean isForceClose;

    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    public void setSpokenMessage(String spokenMessage) {
        this.spokenMessage = spokenMessage;
    }

    public void setOpenFarMic(boolean openFarMic) {
        isOpenFarMic = openFarMic;
    }

    public void setForceClose(boolean forceClose) {
        isForceClose = forceClose;
    }

    /**
     * Keys: "h" handled, "sm" spoken message (only when set), "ofm" open far mic, "fc" force close.
     */
    public Bundle getReturnEx() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("h", isHandled);
        // A null message leaves the key out rather than storing a null.
        if (spokenMessage != null) {
            bundle.putString("sm", spokenMessage);
        }
        bundle.putBoolean("ofm", isOpenFarMic);
        bundle.putBoolean("fc", isForceClose);
        return bundle;
    }

    @Override
    public String toString() {
        return "ASRCommandReturn{" +
                "spokenMessage='" + spokenMessage + '\'' +
                ", isOpenFarMic=" + isOpenFarMic +
                ", isForceClose=" + isForceClose +
                ", isHandled=" + isHandled +
                '}';
    }
}
