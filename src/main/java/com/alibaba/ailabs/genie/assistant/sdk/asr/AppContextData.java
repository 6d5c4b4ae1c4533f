/*
 * Gathers the context an app attaches to a voice request and turns it into one JSON string through
 * the static toString. The setters only store values; addContext builds up a list of named JSON
 * payloads, and toString reads every field directly to decide which keys appear. Apart from the
 * parse in addContext, nothing is checked before toString.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContextData {
    private SelectListData selectListData;
    private JSONArray contextInfo;
    private String secretKey;
    private String moduleId;
    /**
     * Starts as true, so "canExitSkill" is written as true unless setCanExitSkill changes it.
     */
    private boolean canExitSkill = true;
    private JSONObject privInfo;
    private JSONObject payLoad;
    private String virtualPkg;
    private String fingerPrint;
    private String appVersion;
    private String appName;

    /**
     * appName can only be set here, and toString writes these four values only as a group.
     */
    public void setForegroundInfo(String packageName, String appName, String versionName, String fingerPrint) {
        this.virtualPkg = packageName;
        this.fingerPrint = fingerPrint;
        this.appVersion = versionName;
        this.appName = appName;
    }

    public void setVirtualPkg(String virtualPkg) {
        this.virtualPkg = virtualPkg;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPayLoadJson(JSONObject payLoad) {
        this.payLoad = payLoad;
    }

    /**
     * An empty name or payload is skipped silently; the payload must parse as a JSON object, so
     * addContext("a", "{\"x\":1}") appends {"name":"a","payload":{"x":1}}. Repeated names are all
     * kept.
     */
    public void addContext(String name, String payload) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(payload)) {
            return;
        }

        // The array is created only after the payload parses, so a failed first call leaves
        // contextInfo null and "context" absent from toString.
        try {
            JSONObject payloadJson = new JSONObject(payload);
            if (contextInfo == null) {
                contextInfo = new JSONArray();
            }
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("payload", payloadJson);
            contextInfo.put(object);
        } catch (Exception e) {
            // 忽略异常
            e.printStackTrace();
        }
    }

    public void setPrivInfo(JSONObject privInfo) {
        this.privInfo = privInfo;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setCanExitSkill(boolean canExitSkill) {
        this.canExitSkill = canExitSkill;
    }

    public void setSelectListData(SelectListData data) {
        selectListData = data;
    }

    public SelectListData getSelectListData() {
        return selectListData;
    }

    /**
     * Returns null for null data or on JSONException. Null secretKey or moduleId leave their keys
     * out, because JSONObject.put with a null value removes the mapping.
     */
    public static String toString(AppContextData data) {
        if (data != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("selectList", SelectListData.toJson(data.selectListData));
                object.put("secretKey", data.secretKey);
                object.put("moduleId", data.moduleId);
                object.put("canExitSkill", data.canExitSkill);
                if (data.privInfo != null) {
                    object.put("bizInfo", data.privInfo);
                }
                if (data.payLoad != null) {
                    object.put("payLoad", data.payLoad);
                }
                // 标记版本
                object.put("version", 3);
                if (data.contextInfo != null) {
                    object.put("context", data.contextInfo);
                }
                // All four must be non-empty; with appName unset, setting only the other three
                // writes none of vpkg, fp, aver or an.
                if (!TextUtils.isEmpty(data.virtualPkg) && !TextUtils.isEmpty(data.fingerPrint) &&
                        !TextUtils.isEmpty(data.appVersion) && !TextUtils.isEmpty(data.appName)) {
                    object.put("vpkg", data.virtualPkg);
                    object.put("fp", data.fingerPrint);
                    object.put("aver", data.appVersion);
                    object.put("an", data.appName);
                }
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
