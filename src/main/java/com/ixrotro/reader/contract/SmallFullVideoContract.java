/*
 * Declares the MVP contract for a full-screen video page. The Presenter sets up the fragment and
 * page from a pcfiles string and a read id. The Model loads read info into an okhttplib Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

public interface SmallFullVideoContract {
    interface View extends BaseView {
        void initPage(String title,String url);

    }

    interface Presenter {
        void initFragment(int activityType, String pcfiles);
        //返回时做activity销毁的准备
        void activityDestory();

        void setInfoPage(String pcfiles);

        void getReadInfo(String userReadId);

        /**iot设备add 记录*/
        void refRecordById(String userReadId);
    }

   /** 以下是实现的方法 */

    interface Model {
        void getReadInfo(Activity activity, String userReadId, Callback callback);

    }
}
