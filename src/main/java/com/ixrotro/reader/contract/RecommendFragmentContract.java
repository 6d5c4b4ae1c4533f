/*
 * Contract for a recommended video feed. The presenter builds a RecyclerView for a page type and
 * starting position. It loads recommendations, a user's followed videos, lists by example id or
 * single records, likes and favorites a UserRead, and follows fragment pause and resume. The view
 * shows top status, likes and favorite state, toggles its UI, and supplies a change-character
 * listener. Model calls take the Activity and report through an okhttplib Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.base.BaseView;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.fragment.RecommendFragment;
import com.okhttplib.callback.Callback;

public interface RecommendFragmentContract {

    public interface Presenter {
        void initVideoList(RecyclerView recyclerView,int pageType,int position);
        void getRecordInfoById(String recordId);
        void doLike(UserRecordBean.UserRead model);
        void doFavorites(UserRecordBean.UserRead model);
        void getListByExampleId(String exampleId);
        void clearAll();
        void getMyFollowAllVideo();
        void activityDestory();
        /**
         * Returns Object, not String, for the current example id.
         */
        Object getCurVideoExampleId();
        int getCurPlayVideoIndex();
        android.widget.LinearLayout getPlayingMarqueen();
        android.widget.Switch getPlayingSwitch();
        void fragmentResume(RecyclerView recyclerView);
        void fragmentPause(RecyclerView recyclerView);
        void getRecommendDataList();
    }

    public interface View extends BaseView {
        void setTopStatus(UserRecordBean bean);
        void clearRecyclerView();
        String getDataJson();
        ImageView getisViewUI();
        void setLikes(String likes);
        void setFavorites(boolean isFavorite);
        RecommendFragment.ChangeCharacterListener getChangeCharacterListener();
        void eventHideUi();
        void showAllUi();
        void showFirstIntoView();
    }

    public interface Model {
        void getRecordInfoById(Activity activity, String recordId, Callback callback);
        /**
         * Named doLick here and doLike on the presenter. It takes only the record id, while
         * doFavorites sends JSON.
         */
        void doLick(Activity activity, String recordId, Callback callback);
        void doFavorites(Activity activity, String json, Callback callback);
        void getListByExampleId(Activity activity, String exampleId, Callback callback);
        void getMyFollowAllVideo(Activity activity, int page, Callback callback);
        /**
         * Recommend list for a grade, one page per call.
         */
        void getRecommendList(Activity activity, String grade, int page, Callback callback);
    }
}
