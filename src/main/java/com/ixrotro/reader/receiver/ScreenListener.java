/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on one
 * ScreenStateListener. The inner receiver reads the outer mScreenStateListener field on each
 * broadcast, so calling begin again with a new listener redirects later broadcasts without
 * registering twice. The isRegister flag pairs registerListener with unregisterListener, so each
 * can be called any number of times.
 */
package com.ixrotro.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Watches the screen: on, off and unlocked (user present). {@link #begin} registers the receiver
 * and reports the current state at once; {@link #unregisterListener} stops listening.
 */
public class ScreenListener {
    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;
    private boolean isRegister;

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * 屏幕状态广播接收者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When begin was given null there is nobody to tell, so the broadcast is dropped.
            if (mScreenStateListener == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mScreenStateListener.onUserPresent();
            }
        }
    }

    /**
     * 开始监听屏幕状态
     */
    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        registerListener();
        // Registering before reading the current state means a change right after the read still
        // arrives as a broadcast.
        getScreenState();
    }

    /**
     * 获取当前屏幕状态
     */
    private void getScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the screen is lit even if it is still locked, so a lit lock
        // screen reports onScreenOn; the initial report never calls onUserPresent.
        if (manager.isInteractive()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    /**
     * 停止监听屏幕状态
     */
    public void unregisterListener() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // without this flag a second call, or a call before begin, would fail.
        if (isRegister) {
            mContext.unregisterReceiver(mScreenReceiver);
            isRegister = false;
        }
    }

    /**
     * 注册屏幕状态广播
     */
    private void registerListener() {
        // A repeated begin only swaps the listener; registering the same receiver again is
        // skipped.
        if (isRegister) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
        isRegister = true;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
