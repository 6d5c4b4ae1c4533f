/*
 * Contract for another user's records page. The presenter fills a GridLayout with that user's
 * records and profile, follows the user through a JSON body, stores a record id to send back, and
 * broadcasts an action. The view gets a MyInfoBean, success, more items and the follow result as a
 * boolean. Model calls take the Activity and an okhttplib Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.ixrotro.reader.base.BaseView;
import com.ixrotro.reader.bean.MyInfoBean;
import com.okhttplib.callback.Callback;

import io.reactivex.rxjava3.functions.Consumer;

public interface OthersRecordContract {

    public interface Presenter {
        void initGridLayout(GridLayout gridLayout, FrameLayout frameLayout);
        void onDestory(GridLayout gridLayout);
        void getOtherRecordList(String otherUserId);
        void getOtherUserInfo(String otherUserId);
        void setBackRecordId(String recordId);
        void doFollow(String otherUserId);
        /**
         * Takes the action of the broadcast to send.
         */
        void sendBackReceiver(String action);
    }

    public interface View extends BaseView {
        void setLeftUserInfo(MyInfoBean myInfoBean);
        void getOtherRecordSuccess();
        void loadMoreItem();
        void addUiClick(android.view.View view, Consumer<? super Object> fun);
        void doFollowSuccess(boolean isFollow);
    }

    public interface Model {
        void getOtherRecordList(Activity activity, String otherUserId, Callback callback);
        /**
         * The model takes a JSON body, while the presenter's doFollow takes only the other user's
         * id.
         */
        void doFollow(Activity activity, String json, Callback callback);
    }
}
