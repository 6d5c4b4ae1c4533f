/*
 * Mutable result holder with four fields: a handled flag, a spoken message, and the two flags
 * isOpenFarMic and isForceClose. Every field starts as false or null and is touched only by its
 * getter, its setter and toString; no Bundle conversion is defined here.
 */
package com.alibaba.ailabs.agui.event;

public class MmiEventReturn {

    private boolean isHandled;

    public String getSpokenMessage() {
        return spokenMessage;
    }

    public void setSpokenMessage(String spokenMessage) {
        this.spokenMessage = spokenMessage;
    }

    private String spokenMessage;

    private boolean isOpenFarMic;

    private boolean isForceClose;

    public boolean isOpenFarMic() {
        return isOpenFarMic;
    }

    public void setOpenFarMic(boolean openFarMic) {
        isOpenFarMic = openFarMic;
    }

    public boolean isForceClose() {
        return isForceClose;
    }

    public void setForceClose(boolean forceClose) {
        isForceClose = forceClose;
    }

    public boolean isHandled() {
        return isHandled;
    }

    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    @Override
    public String toString() {
        return "MmiEventReturn{" +
                "spokenMessage='" + spokenMessage + '\'' +
                ", isOpenFarMic=" + isOpenFarMic +
                ", isForceClose=" + isForceClose +
                ", isHandled=" + isHandled +
                '}';
    }
}
