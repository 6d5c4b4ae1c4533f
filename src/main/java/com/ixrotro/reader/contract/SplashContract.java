/*
 * Declares the splash screen's MVP contract; only the Presenter has methods, one reading user info
 * from an Intent and one filling a TextView.
 */
package com.ixrotro.reader.contract;

import android.content.Intent;
import android.widget.TextView;

import com.ixrotro.reader.base.BaseView;

public interface SplashContract {
    interface View extends BaseView {

    }

    interface Presenter {
        //获取用户信息
        void getUserInfo(Intent intent);

        //初始化协议text
        void initServiceText(TextView textview);
    }

    interface Model {

    }
}
