package com.ixrotro.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Network state receiver shared by every screen. One instance is registered on the application
 * context while at least one screen has asked for it; observers are told about disconnect,
 * mobile and wifi (ethernet counts as wifi) on every connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    //注册所在的应用上下文（未注册时为null）
    private static Context sRegisteredOn;

    //注册过的页面（不持有页面的引用）
    private static final Set<Context> mRegisterContexts = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    //存放观察者
    private List<NetStateChangeObserver> mObservers = new ArrayList<NetStateChangeObserver>();

    /**
     * 静态内部类，方便调用
     */
    private static class InstanceHolder {
        /**
         * Created on first use of InstanceHolder, so every register and observer call shares this
         * single receiver.
         */
        private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // Iterates over a copy, so an observer may add or remove observers from inside its
            // callback without a ConcurrentModificationException.
            for (NetStateChangeObserver obj : new ArrayList<NetStateChangeObserver>(mObservers)) {
                // No active network, or one not yet connected, counts as disconnected; each
                // observer gets exactly one callback per broadcast.
                if (info == null || !info.isConnected()) {
                    obj.onDisconnect();
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    obj.onWifiConnect();
                } else {
                    obj.onMobileConnect();
                }
            }
        }
    }

    /**
     * 注册网络监听广播。Activities and their fragments each call this; the receiver itself is
     * registered once, on the application context.
     */
    public static void registerReceiver(Context context) {
        if (context == null) return;
        // The set holds weak keys: a collected screen leaves it on its own, but the receiver is
        // only ever unregistered from unRegisterReceiver.
        mRegisterContexts.add(context);
        // Registers only when not yet registered on this application context, so several screens
        // calling this do not register the receiver twice.
        if (sRegisteredOn != context.getApplicationContext()) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            sRegisteredOn = context.getApplicationContext();
            sRegisteredOn.registerReceiver(InstanceHolder.INSTANCE, filter);
        }
    }

    /**
     * Drops this screen's registration; the receiver is unregistered when no screen is left.
     * A context that never registered is ignored.
     */
    public static void unRegisterReceiver(Context context) {
        if (context == null) return;
        mRegisterContexts.remove(context);
        // Unregisters only when the last screen has left and a registration exists; a null
        // sRegisteredOn marks the receiver as unregistered.
        if (sRegisteredOn != null && mRegisterContexts.isEmpty()) {
            sRegisteredOn.unregisterReceiver(InstanceHolder.INSTANCE);
            sRegisteredOn = null;
        }
    }

    public static void registerObserver(NetStateChangeObserver obj) {
        if (obj == null) return;
        // An observer already in the list is not added again, so it hears each change once.
        if (InstanceHolder.INSTANCE.mObservers.contains(obj))
            return;
        InstanceHolder.INSTANCE.mObservers.add(obj);
    }

    public static void unRegisterObserver(NetStateChangeObserver obj) {
        if (obj == null) return;
        InstanceHolder.INSTANCE.mObservers.remove(obj);
    }

    public interface NetStateChangeObserver {
        //网络断开
        void onDisconnect();

        //移动网络连接
        void onMobileConnect();

        //wifi连接
        void onWifiConnect();
    }
}
