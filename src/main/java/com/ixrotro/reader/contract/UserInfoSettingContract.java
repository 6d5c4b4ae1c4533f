/*
 * Declares the MVP contract for the user info settings screen. The Presenter logs out, loads,
 * updates and cancels the account and handles phone numbers. The Model sends an update as a JSON
 * string with an okhttplib Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;

import com.ixrotro.reader.base.BaseView;
import com.ixrotro.reader.bean.UserBean;
import com.okhttplib.callback.Callback;

public interface UserInfoSettingContract {
    interface View extends BaseView {

        //退出登录成功
        void loginOutSuccess();

        //展示用户信息
        void getUserInfoSuccess(UserBean userBean);
    }

    interface Presenter {
        //返回时做activity销毁的准备
        void activityDestory();

        //退出登录
        void loginOut();

        void checkLogin();

        //获取用户数据
        void getMyInfo();

        //修改用户信息
        void upadteMyInfo(UserBean userBean);

        //获取出生年的枚举
        String getGradeEnum();

        //切换设备绑定的手机号
        void getBaiDuPhone(String mobile);

        //用户注销
        void userCancellation();

        void registerMobile(String mobile);
    }

   /** 以下是实现的方法 */

    interface Model {
        /**
         * The payload is a JSON String, while the Presenter's upadteMyInfo takes a UserBean.
         */
        void updateMyInfo(Activity activity, String updateMyInfoJson, Callback callback);
    }
}
