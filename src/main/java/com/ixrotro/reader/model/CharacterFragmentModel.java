/*
 * Builds asynchronous GET requests for the example list and for one record's read info, both under
 * the API base captured in the constructor. Each response goes to the caller's Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.CharacterFragmentContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class CharacterFragmentModel implements CharacterFragmentContract.Model {

    /**
     * Three consecutive int codes, 0x1231 through 0x1233; nothing in this class reads them.
     */
    public static final int LOAD_GRID = 0x1231;
    public static final int LOAD_LINEARLAYOUT = 0x1232;
    public static final int LOAD_LINEARLAYOUT_OVER = 0x1233;
    /**
     * Read once in the constructor, so a later change to Consts.getFinalApi() does not reach an
     * existing instance.
     */
    private String API;

    public CharacterFragmentModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getExampleAll(Activity activity, Callback callback) {
        // Asks for page 1 of type EXAMPLE with pageSize 100000, so one request covers the list
        // unless the list is longer than that.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/userRead")
                .addParam("pageNo", String.valueOf(1))
                .addParam("type", "EXAMPLE")
                .addParam("pageSize", "100000"), callback);
    }

    @Override
    public void getRecordInfoById(Activity activity, String exampleId, Callback callback) {
        // exampleId is joined to the path by plain string concatenation, so a null id becomes the
        // text null in the URL.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead/readInfo/" + exampleId), callback);
    }

}
