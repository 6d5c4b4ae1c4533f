/*
 * Requests a verification code for a mobile number with one asynchronous GET to /user/verifyCode
 * under the API base read at construction.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.LoginAlertContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class LoginAlertModel implements LoginAlertContract.Model {

    /**
     * Message code 0x22021, kept for callers; this class never reads it.
     */
    public static final int CHANGE_VCODE_TEXT = 0x22021;
    private String API;

    public LoginAlertModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getVCode(Activity activity, String param, Callback callback) {
        // param is not checked here; whatever string arrives, empty or not, is sent as mobileNo.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/user/verifyCode").addParam("mobileNo", param), callback);
    }
}
