/*
 * Asks AgisManager for an open-API access token and hands the caller a trimmed copy of the reply.
 * The reply JSON is unwrapped to commands[0].payload.data, and the "class" key is dropped from its
 * "model" object. That object is then re-serialized and passed on. One shared instance is created
 * lazily with double-checked locking.
 */
package com.alibaba.ailabs.genie.assistant.sdk.openApi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.agis.AgisManager;
import com.alibaba.ailabs.genie.assistant.sdk.agis.IResponseCallback;
import com.alibaba.ailabs.ipc.remote.CommuClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OpenApiManager extends CommuClient {
    private static final String TAG = "OpenApiManager";

    private OpenApiManager(Context context) {
        super(context);
    }

    private static OpenApiManager sInstance;

    public static OpenApiManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AgisManager.class) {
                if (sInstance == null) {
                    sInstance = new OpenApiManager(context);
                }
            }
        }
        return sInstance;
    }
    /**
     * The caller's callback always gets the original method and status. Result is null when data
     * is empty or when any step of the unwrapping throws. For example, a reply without "commands"
     * or whose first command has no "payload" is caught, so result stays null.
     */
    public void getOpenApiAccessToken(String name, final IResponseCallback callback){
        AgisManager.getInstance(mContext).getOpenApiAccessToken(name, new IResponseCallback() {
            @Override public void onResponseCallback(int method, int status, String data) {
                Log.w(TAG,"data = "+data);
                String result = null;
                try {
                    if(!TextUtils.isEmpty(data)){
                        JSONObject dataRes = JSON.parseObject(data);
                        dataRes = (JSONObject) dataRes.getJSONArray("commands").get(0);
                        dataRes = (JSONObject) dataRes.get("payload");
                        dataRes = (JSONObject) dataRes.get("data");

                        JSONObject model = (JSONObject) dataRes.get("model");

                        if(model != null){
                            // The "class" key is removed only when a model object is present, so
                            // it does not appear in the returned JSON string.
                            model.remove("class");
                        }
                        result = dataRes.toJSONString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResponseCallback(method,status,result);
            }
        });
    }
}
