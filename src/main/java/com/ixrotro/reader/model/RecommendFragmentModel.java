/*
 * Gathers requests for recommended and followed content: recommendation lists paged by grade,
 * favoriting, liking, one record's read info, a paged list from /fans/interest, and records that
 * share an example id. Paged calls fix pageSize at 100 and turn the int page number into a string.
 * All results reach the caller through the supplied Callback, and the base URL is fixed at
 * construction.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.RecommendFragmentContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class RecommendFragmentModel implements RecommendFragmentContract.Model {

    private String API;

    public RecommendFragmentModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getRecommendList(Activity activity, String grade, int pageNo, Callback callback) {
        // grade is passed as given. For grade "3" and pageNo 2, the query carries grade=3,
        // pageNo=2 and pageSize=100.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/userRead/recommend")
                .addParam("grade", grade)
                .addParam("pageNo", String.valueOf(pageNo))
                .addParam("pageSize", "100"), callback);
    }

    @Override
    public void doFavorites(Activity activity, String param, Callback callback) {
        // param is a JSON string posted to /favorites, the path that MyCollectionModel pages
        // through with GET.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/favorites").addParamJson(param), callback);
    }

    @Override
    public void doLick(Activity activity, String recordId, Callback callback) {
        // The like request is a GET with the record id placed in the path.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead/like/" + recordId), callback);
    }

    @Override
    public void getRecordInfoById(Activity activity, String recordId, Callback callback) {
        // Same request as RecordModel.getReadInfo and SmallFullVideoModel.getReadInfo: the id is
        // appended to /userRead/readInfo/.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead/readInfo/" + recordId), callback);
    }

    @Override
    public void getMyFollowAllVideo(Activity activity, int pageNo, Callback callback) {
        // Pages through /fans/interest with 100 items per page; pageNo is turned into its decimal
        // string.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/fans/interest")
                .addParam("pageNo", String.valueOf(pageNo))
                .addParam("pageSize", "100"), callback);
    }

    @Override
    public void getListByExampleId(Activity activity, String exampleId, Callback callback) {
        // Unlike the other list calls on /userRead, this one sends no page parameters, so paging
        // is left to the server.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/userRead")
                .addParam("exampleId", exampleId), callback);
    }

}
