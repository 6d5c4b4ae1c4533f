/*
 * Contract for a tab that shows the user's own data. The presenter fills a GridLayout with the
 * user's records, loads profile info, counts and purchase status, changes a record's status from a
 * JSON body, and follows fragment lifecycle. The view receives a MyInfoBean, the record count,
 * more items, per-record status changes and the purchase status string. Model calls take the
 * Activity and report through an okhttplib Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.ixrotro.reader.base.BaseView;
import com.ixrotro.reader.bean.MyInfoBean;
import com.okhttplib.callback.Callback;

import io.reactivex.rxjava3.functions.Consumer;

public interface MyTabFragmentContract {

    public interface Presenter {
        void initGridLayout(GridLayout gridLayout, FrameLayout frameLayout);
        void onDestory(GridLayout gridLayout);
        void fragmentResume();
        void fragmentPause();
        void getMyInfo();
        void getMyRecords();
        /**
         * Takes the request body as a JSON string; the view's changeRecordStatusSuccess then gets
         * the record's place in the grid and its new status.
         */
        void changeMyRecordStatusById(String body);
        void getCheckNum();
        void sendRefMyFragment();
        void getAuth();
        void getIsBuy();
    }

    public interface View extends BaseView {
        void setUserInfo(MyInfoBean myInfoBean);
        void setRecordSize(int size);
        void loadMoreItem();
        void changeRecordStatusSuccess(int position,String status);
        /**
         * Same RxJava Consumer hook as the other grid contracts, bound to a view the presenter
         * supplies.
         */
        void addUiClick(android.view.View view, Consumer<? super Object> fun);
        void getIsBuySuccess(String status);
    }

    public interface Model {
        void getMyInfo(Activity activity, Callback callback);
        void getMyRecords(Activity activity, Callback callback);
        void changeMyRecordStatusById(Activity activity, String body, Callback callback);
        /**
         * The presenter's getCheckNum corresponds to getIsCheckNum here.
         */
        void getIsCheckNum(Activity activity, Callback callback);
    }
}
