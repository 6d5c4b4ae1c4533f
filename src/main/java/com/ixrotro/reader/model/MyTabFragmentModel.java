/*
 * Groups four requests under the API base taken at construction: a single large page of
 * /userRead/my records, the /user/my profile, a PUT that changes a record's status from a JSON
 * body, and a check count. All of them report through the given Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.MyTabFragmentContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class MyTabFragmentModel implements MyTabFragmentContract.Model {

    /**
     * Int codes 0x1231 and 0x1232; this class never reads them.
     */
    public static final int LOAD_GRID = 0x1231;
    public static final int GET_CHECK_NUM = 0x1232;
    private String API;

    public MyTabFragmentModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getMyRecords(Activity activity, Callback callback) {
        // Page 1 with pageSize 10000, so one request asks for up to 10000 records at once.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/userRead/my")
                .addParam("pageNo", String.valueOf(1))
                .addParam("pageSize", "10000"), callback);
    }

    @Override
    public void getMyInfo(Activity activity, Callback callback) {
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/user/my"), callback);
    }

    @Override
    public void changeMyRecordStatusById(Activity activity, String param, Callback callback) {
        // The path carries no id, so whatever identifies the record must be inside the JSON in
        // param.
        OkHttpClient.doPutAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead").addParamJson(param), callback);

    }

    @Override
    public void getIsCheckNum(Activity activity, Callback callback) {
        // A plain GET on /userRead/check, with no parameters.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead/check"), callback);

    }
}
