/*
 * Groups the View, Presenter and Model interfaces for the daily sign-in and flower screen. The
 * Presenter takes the layouts and RecyclerView it fills and starts each data request. The Model's
 * three request methods take the Activity and an okhttplib Callback. The View's success methods
 * receive results, two of them as a String.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public interface SafflowerContract {
    interface View extends BaseView {
        //显示签到弹窗
        void showWindow();

        //任务数据
        void getTaskSuccess();

        //小红花数量
        void getDayFlowerSuccess(String data);

        //签到信息
        void getSignInfoSuccess(String data);
    }

    /**
     * Every method here returns void, so any result has to come back through a View method or
     * through the views passed in.
     */
    interface Presenter {
        //返回时做activity销毁的准备
        void activityDestory();

        //初始化签到视图
        void initWindowItem(LinearLayout llSignView);

        //初始签到记录
        void initSignLayout(LinearLayout signLayout);

        //初始化任务列表
        void initRecyclearView(RecyclerView tmailSignRecycler);

        //获取任务列表
        void getTaskData();

        //首页签到
        void loginSign();

        //获取每日领取的小红花数量
        void getDayFlower();

        //获取签到图和数量信息
        void getSignInfo();
    }

   /** 以下是实现的方法 */

    interface Model {
        //获取任务列表
        void getTask(Activity activity, HttpInfo.Builder builder, Callback callback);

        //获取每日领取的小红花数量
        void getDayFlower(Activity activity, Callback callback);

        //获取签到图和数量信息
        void getSignInfo(Activity activity, Callback callback);
    }
}
