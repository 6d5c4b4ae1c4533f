/*
 * Holds one ASR client's registration, which ASRClient fills in and ASRManager.registerClient
 * sends to the server. ASRClient sets the key, package and class at construction, and show UI,
 * enable and result mode before registering. Later changes to enable and result mode are sent by
 * key on their own.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Registration record of an ASR client, sent by ASRManager.registerClient. pkg is the client key
 * the per-key setters send as "k".
 */
public class ASRClientInfo {
    private boolean showUI;
    /**
     * Starts true, so a new client registers enabled until ASRClient.setAliTVASREnable(false)
     * runs.
     */
    private boolean enable = true;
    /**
     * backgroundService, windowType and serverMode have no setters here, so they are sent as
     * false, false and 0.
     */
    private boolean backgroundService;
    private boolean windowType;
    /**
     * Ordinal of OnASRCommandListener.ASRListenerType; DEFAULT_LISTENER, its only value, gives 0.
     */
    private int resultMode;
    private int serverMode;
    private String pkg;
    private String packageName;
    private String className;

    public boolean isShowUI() {
        return showUI;
    }

    public void setShowUI(boolean showUI) {
        this.showUI = showUI;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isBackgroundService() {
        return backgroundService;
    }

    public boolean isWindowType() {
        return windowType;
    }

    public int getResultMode() {
        return resultMode;
    }

    public void setResultMode(int resultMode) {
        this.resultMode = resultMode;
    }

    public int getServerMode() {
        return serverMode;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
