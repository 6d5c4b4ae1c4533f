/*
 * Relays global page-loading show and hide broadcasts to listed observers through one shared
 * receiver instance. A single registration listens for both actions, and onReceive picks show or
 * hide by the intent's action. WebPresenter sends PAGE_LOADING_HIDE as soon as its WebView starts
 * loading. Observer membership is managed apart from registration and survives unRegisterReceiver.
 */
package com.ixrotro.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ShowPageLoadingReceiver extends BroadcastReceiver {
    /**
     * Lets unRegisterReceiver skip the call when registerReceiver has not run since the last
     * unregister.
     */
    private static boolean isRegister;

    public static final String PAGE_LOADING_SHOW = "com.ixrotro.reader.show.page.loading";//显示全局Loading页

    public static final String PAGE_LOADING_HIDE = "com.ixrotro.reader.show.page.hide";//隐藏全局Loading页

    //存放观察者
    private List<PageLoading> mObservers = new ArrayList<PageLoading>();

    /**
     * 静态内部类，方便调用
     */
    private static class InstanceHolder {
        /**
         * The one shared instance that is registered and owns the observer list.
         */
        private static final ShowPageLoadingReceiver INSTANCE = new ShowPageLoadingReceiver();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with any other action reaches no observer.
        if (PAGE_LOADING_SHOW.equals(intent.getAction())) {
            for (PageLoading obj : mObservers) {
                obj.show(intent);//更新观察者消息
            }
        } else if (PAGE_LOADING_HIDE.equals(intent.getAction())) {
            for (PageLoading obj : mObservers) {
                obj.hide(intent);

            }
        }
    }

    /**
     * 通过广播完成页面的展示show
     */

    public static void registerReceiver(Context context) {
        // Both actions go into one filter, so a single registration covers show and hide.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAGE_LOADING_SHOW);
        filter.addAction(PAGE_LOADING_HIDE);
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
        isRegister = true;

    }

    public static void unRegisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(InstanceHolder.INSTANCE);
            isRegister = false;
        }
    }

    public static void registerObserver(PageLoading obj) {
        if (obj == null) return;
        // Duplicates by equals are skipped, so each observer gets one call per broadcast.
        if (InstanceHolder.INSTANCE.mObservers.contains(obj))

            return;

        InstanceHolder.INSTANCE.mObservers.add(obj);
    }

    public static void unRegisterObserver(PageLoading obj) {
        if (obj == null) return;
        if (InstanceHolder.INSTANCE.mObservers == null) return;

        // Removing an observer that was never added does nothing.
        InstanceHolder.INSTANCE.mObservers.remove(obj);

    }

    /**
     * Observers implement both callbacks; each matching broadcast calls exactly one of them on
     * every listed observer.
     */
    public interface PageLoading {
        public void show(Intent intent);

        public void hide(Intent intent);
    }

}
