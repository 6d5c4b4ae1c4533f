/*
 * Loads another user's record list by uid in one large page, and posts a follow request. Both run
 * asynchronously through OkHttpClient, and the results go to the caller's Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.OthersRecordContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class OthersRecordModel implements OthersRecordContract.Model {

    /**
     * Same 0x1231 value as the LOAD_GRID codes in CharacterFragmentModel and MyTabFragmentModel.
     */
    public static final int LOAD_GRID = 0x1231;
    private final String API;

    public OthersRecordModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getOtherRecordList(Activity activity, String param, Callback callback) {
        // param becomes the uid query value. Page 1 with pageSize 10000 means only the first 10000
        // records are requested.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/userRead")
                .addParam("uid", param)
                .addParam("pageNo", String.valueOf(1))
                .addParam("pageSize", "10000"), callback);
    }

    @Override
    public void doFollow(Activity activity, String param, Callback callback) {
        // param is a JSON string posted to /fans, the same path that MyFollowModel reads with GET.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/fans").addParamJson(param), callback);
    }
}
