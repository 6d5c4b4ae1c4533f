/*
 * Updates the user's profile with one asynchronous PUT to /user, carrying the caller's JSON string
 * as the body.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.UserInfoSettingContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class UserInfoSettingModel implements UserInfoSettingContract.Model {

    private String API;

    public UserInfoSettingModel() {
        this.API = Consts.getFinalApi();
    }
    @Override
    public void updateMyInfo(Activity activity, String param, Callback callback) {
        // Sends a PUT to /user, not to /user/my, which MyTabFragmentModel reads with GET.
        OkHttpClient.doPutAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/user").addParamJson(param), callback);
    }
}
