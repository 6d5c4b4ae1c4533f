/*
 * Comment-screen contract. The presenter drives a RecyclerView and loads pages of comments, posts,
 * likes and replies through the model, whose calls take the Activity and report through an
 * okhttplib Callback. Posts and replies travel as JSON strings, and getReCommentId and
 * clearReCommentId expose a reply target the presenter holds.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

public interface CommentContract {

    public interface Presenter {
        void initComment(RecyclerView recyclerView, FrameLayout frameLayout);
        void activityDestory();
        /**
         * The example id and the page index are passed through unchanged to Model.getCommentAll.
         */
        void getAllComment(String exampleId,String pageIndex);
        void doPosts(String commentContent);
        void sendBackReceiver();
        void doLike(android.view.View view, String commentId, int position);
        void doReplyComment(String commentContent);
        String getReCommentId();
        void clearReCommentId();
    }

    public interface View extends BaseView {
        void getCommentAllSuccess();
        void doPostsSuccess();
        void moveRecyclearView(int position);
        void setMaxCommentCount(int count);
        void editRequestFocus();
    }

    public interface Model {
        /**
         * The page number is a string here, unlike the int pages in the favorites and follow
         * contracts.
         */
        void getCommentAll(Activity activity,String columnId,String pageNo, Callback callback);
        void doPosts(Activity activity,String json, Callback callback);
        /**
         * Model call for liking; it takes the comment id as its string argument.
         */
        void doLikc(Activity activity,String commentId, Callback callback);
        void doReplyComment(Activity activity,String json, Callback callback);
    }
}
