/*
 * Holds voice-related state as item type 3: an enabled flag, wakeup and background flags, and
 * package and page names, which it turns into JSON events. The full event carries all six fields
 * under short keys. The incremental form compares against an earlier VoiceInfo and adds only the
 * keys whose values differ, so an unchanged state gives an empty object. getCopy takes a
 * field-by-field snapshot that can serve as that earlier state.
 */
package com.alibaba.ailabs.agui.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class VoiceInfo extends AbstractItemInfo{
    private boolean isForbiddenWakeup = false;
    private boolean isBackgroundService = false;
    private String virtualPackageName = null;

    private boolean isEnabled = false;
    private String packageName = null;
    private String pageName = null;

    public VoiceInfo () {
        super(3);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isForbiddenWakeup() {
        return isForbiddenWakeup;
    }

    public void setForbiddenWakeup(boolean forbiddenWakeup) {
        isForbiddenWakeup = forbiddenWakeup;
    }

    public boolean isBackgroundService() {
        return isBackgroundService;
    }

    public void setBackgroundService(boolean backgroundService) {
        isBackgroundService = backgroundService;
    }

    public String getVirtualPackageName() {
        return virtualPackageName;
    }

    public void setVirtualPackageName(String virtualPackageName) {
        this.virtualPackageName = virtualPackageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public AbstractItemInfo getCopy() {
        // Copies field by field; the type is not copied because the constructor already sets it to
        // 3.
        VoiceInfo voiceInfo = new VoiceInfo();
        voiceInfo.isBackgroundService = isBackgroundService;
        voiceInfo.virtualPackageName = virtualPackageName;
        voiceInfo.packageName = packageName;
        voiceInfo.pageName = pageName;
        voiceInfo.isForbiddenWakeup = isForbiddenWakeup;
        voiceInfo.isEnabled = isEnabled;

        return voiceInfo;
    }

    /**
     * org.json's put with a null value removes the key, so any name that is null is absent from
     * the result rather than present as null.
     */
    public JSONObject toEventJson(){
        JSONObject voiceObj = null;
        // On any failure the caller gets null, not a partly filled object.
        try {
            voiceObj = new JSONObject();
            voiceObj.put("ie",isEnabled);
            voiceObj.put("vp",virtualPackageName);
            voiceObj.put("pkg",packageName);
            voiceObj.put("pn",pageName);
            voiceObj.put("ifw",isForbiddenWakeup);
            voiceObj.put("ibs",isBackgroundService);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return voiceObj;
    }

    /**
     * oldInfo must be a VoiceInfo. Another type throws ClassCastException, and null throws
     * NullPointerException at the first field read; both are caught, so the method returns null.
     */
    public JSONObject toEventJson(Object oldInfo){
        JSONObject voiceObj = null;
        try {
            VoiceInfo oldVoiceInfo = (VoiceInfo) oldInfo;
            voiceObj = new JSONObject();
            // Example: if only pageName changed from "a" to "b", the result is {"pn":"b"}.
            if (isEnabled != oldVoiceInfo.isEnabled) {
                voiceObj.put("ie",isEnabled);
            }
            // TextUtils.equals treats two nulls as equal, so null to null is not a change. A
            // change to null puts null, which adds no key.
            if (!TextUtils.equals(virtualPackageName,oldVoiceInfo.virtualPackageName)) {
                voiceObj.put("vp",virtualPackageName);
            }
            if (!TextUtils.equals(packageName,oldVoiceInfo.packageName)) {
                voiceObj.put("pkg",packageName);
            }
            if (!TextUtils.equals(pageName,oldVoiceInfo.pageName)) {
                voiceObj.put("pn",pageName);
            }
            if (isForbiddenWakeup != oldVoiceInfo.isForbiddenWakeup) {
                voiceObj.put("ifw",isForbiddenWakeup);
            }
            if (isBackgroundService != oldVoiceInfo.isBackgroundService) {
                voiceObj.put("ibs",isBackgroundService);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return voiceObj;
    }
}
