/*
 * Sends comment requests to the API base: a paged list of replies for a column, posting a comment,
 * liking a comment and posting a reply. The GET calls carry query parameters or a path id. The
 * POST calls send the caller's JSON string as the body, and every result goes to the supplied
 * Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.CommentContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class CommentModel implements CommentContract.Model {

    private final String API;

    public CommentModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getCommentAll(Activity activity, String columnId, String pageNo, Callback callback) {
        // pageNo is passed through as a string, and pageSize is fixed at 100, so page 2 covers
        // items 101 to 200.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/posts/reply")
                .addParam("columnId", columnId)
                .addParam("pageNo", pageNo)
                .addParam("pageSize", "100"), callback);
    }

    @Override
    public void doPosts(Activity activity, String param, Callback callback) {
        // param must already be a JSON string; it is handed to addParamJson as the request body.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/posts").addParamJson(param), callback);
    }

    @Override
    public void doLikc(Activity activity, String commentId, Callback callback) {
        // The like request is a GET with the comment id placed directly in the path.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/posts/like/" + commentId), callback);
    }

    @Override
    public void doReplyComment(Activity activity, String param, Callback callback) {
        // Uses the same body handling as doPosts, but posts to /reply instead of /posts.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/reply").addParamJson(param), callback);
    }
}
