/*
 * Fetches one record's read info with a single GET. It appends the given id to /userRead/readInfo/
 * under the API base captured in the constructor.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.RecordContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class RecordModel implements RecordContract.Model {

    private final String API;

    public RecordModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getReadInfo(Activity activity, String id, Callback callback) {
        // A null id is joined as the text null, so the request goes to /userRead/readInfo/null.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead/readInfo/" + id), callback);
    }
}
