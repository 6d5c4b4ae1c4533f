/*
 * Makes three GETs with no parameters, to /task, /loginLog/signIn and /userReadRecord. Each uses
 * the API base read in the constructor and answers through the caller's Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.SafflowerContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class SafflowerModel implements SafflowerContract.Model {

    private String API;

    public SafflowerModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getTask(Activity activity, HttpInfo.Builder task, Callback callback) {
        // A new builder is created here for /task with no query parameters.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/task"), callback);
    }

    @Override
    public void getSignInfo(Activity activity, Callback callback) {
        // Sign-in info comes from /loginLog/signIn, with no query parameters.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/loginLog/signIn"), callback);
    }

    @Override
    public void getDayFlower(Activity activity, Callback callback) {
        // getDayFlower reads the /userReadRecord path; no parameters are added.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userReadRecord"), callback);
    }


}
