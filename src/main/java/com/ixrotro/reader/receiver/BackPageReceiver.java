/*
 * Passes broadcasts for the chosen actions to one listener through a single shared receiver
 * instance. Call registerBackPageReceiverListener to set the listener and registerReceiver with an
 * action to start delivery; unRegisterReceiver removes the receiver and clears the listener
 * together. The listener is static, so setting a new one replaces the previous one for every
 * action.
 */
package com.ixrotro.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orhanobut.logger.Logger;

public class BackPageReceiver extends BroadcastReceiver {
    /**
     * Set by registerReceiver and cleared by unRegisterReceiver, so an unregister without a prior
     * registration is skipped; it does not count registrations.
     */
    private static boolean isRegister;

    /**
     * Holds one listener at a time; it gets the raw Intent and must check the action itself.
     */
    private static onBackPage mBackListener;// 观察者

    /**
     * Action常量
     */
    public static final String BACK_HOME_ADD_VIDEO_ITEM = "com.ixrotro.reader.back.home.add.video.item";//添加一条播放
    public static final String BACK_HOME_REF_VIDEO_ITEM = "com.ixrotro.reader.back.home.ref.video.item";//更新播放状态
    public static final String BACK_HOME_REF_USER_INFO = "com.ixrotro.reader.back.home.ref.user.info";  //更新用户信息
    public static final String BACK_HOME_REF_MY_FRAGMENT = "com.ixrotro.reader.ref.my.fragment";//更新我的fragment
    public static final String BACK_HOME_REMOVE_VIDEO_ITEM = "com.ixrotro.reader.back.home.remove.video.item";  //删除播放项

    /**
     * 静态内部类，方便调用
     */
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, so every register and unregister call works
         * on this same object.
         */
        private static final BackPageReceiver INSTANCE = new BackPageReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no listener is set are dropped.
        if (mBackListener != null) {
            mBackListener.pageBack(intent);//更新观察者消息
        }
    }


    /**
     * 通过广播完成数据的传递
     */

    public static void registerReceiver(Context context, String action) {
        if (action.equals(BACK_HOME_REMOVE_VIDEO_ITEM)) {
            Logger.e("注册删除广播");
        }
        IntentFilter filter = new IntentFilter(action);
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
        isRegister = true;

    }

    /**
     * 设置观察者
     */
    public static void registerBackPageReceiverListener(onBackPage listener) {
        mBackListener = listener;
    }


    public static void unRegisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(InstanceHolder.INSTANCE);
            // The listener is cleared only here, and only if a registration happened, so calling
            // this without registerReceiver leaves it in place.
            mBackListener = null;
            isRegister = false;
        }
    }

    /**
     * 完成事件的传递
     */

    public interface onBackPage {
        public void pageBack(Intent intent);
    }

}
