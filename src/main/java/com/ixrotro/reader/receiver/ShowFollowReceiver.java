/*
 * Fans the follow broadcast out to a list of observers held by one shared receiver instance.
 * registerReceiver and unRegisterReceiver control whether the broadcast arrives at all, while
 * registerObserver and unRegisterObserver decide who is told. The two are independent, so
 * observers stay listed after the receiver is unregistered.
 */
package com.ixrotro.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ShowFollowReceiver extends BroadcastReceiver {
    private static boolean isRegister;
    public static final String SHOW_FOLLOW = "com.ixrotro.reader.show.follow";//关注

    //存放观察者
    private List<ShowFollow> mObservers = new ArrayList<ShowFollow>();

    /**
     * 静态内部类，方便调用
     */
    private static class InstanceHolder {
        /**
         * Owns the observer list, and it is the instance that gets registered, so broadcasts reach
         * the same list the static helpers edit.
         */
        private static final ShowFollowReceiver INSTANCE = new ShowFollowReceiver();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, although only SHOW_FOLLOW is in the filter.
        if (SHOW_FOLLOW.equals(intent.getAction())) {
            for (ShowFollow obj : mObservers) {
                obj.showFollow(intent);//更新观察者消息
            }
        }
    }

    /**
     * 注册关注广播
     */

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(SHOW_FOLLOW);
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
        isRegister = true;

    }

    public static void unRegisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(InstanceHolder.INSTANCE);
            isRegister = false;
        }
    }

    public static void registerObserver(ShowFollow obj) {
        if (obj == null) return;
        // Duplicates by equals are skipped, so each observer is told once per broadcast.
        if (InstanceHolder.INSTANCE.mObservers.contains(obj))

            return;

        InstanceHolder.INSTANCE.mObservers.add(obj);
    }

    public static void unRegisterObserver(ShowFollow obj) {
        if (obj == null) return;
        if (InstanceHolder.INSTANCE.mObservers == null) return;

        // Removing an observer that was never added does nothing.
        InstanceHolder.INSTANCE.mObservers.remove(obj);

    }

    public interface ShowFollow {
        public void showFollow(Intent intent);
    }

}
