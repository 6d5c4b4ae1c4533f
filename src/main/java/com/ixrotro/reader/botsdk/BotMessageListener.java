/*
 * A singleton that the bot SDK calls back into. It forwards intents, link clicks and
 * screen-navigator events to the most recently added IBotIntentCallback, so the callback list
 * works as a stack where only the top entry is served. When registration succeeds, it installs a
 * Glide image loader on the member SDK. A close request kills the app process, and connect or
 * disconnect only log the callback count. BotRegisterListener adds and removes callbacks here,
 * pairing each one with an account listener.
 */
package com.ixrotro.reader.botsdk;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.duer.botsdk.BotIdentity;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.IBotMessageListener;
import com.baidu.duer.membersdk.MemberSdkManager;
import com.baidu.duer.membersdk.imageloader.IImageLoaderInterface;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.util.Consts;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BotMessageListener implements IBotMessageListener {
    /**
     * Kept in registration order, and the last element is the one that receives events. Duplicates
     * are allowed, and removeCallback drops only the first equal entry.
     */
    private final List<IBotIntentCallback> callbacks;
    /**
     * Private, so Holder's INSTANCE is the only object built.
     */
    private BotMessageListener() {
        this.callbacks = new ArrayList<>();
    }

    public void addCallback(IBotIntentCallback callback) {
        this.callbacks.add(callback);
    }
    public void removeCallback(IBotIntentCallback callback) {
        this.callbacks.remove(callback);
    }
    public void clearCallback() {
        this.callbacks.clear();
    }

    /**
     * Holder is loaded, and INSTANCE created, on the first call here.
     */
    public static BotMessageListener getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onHandleIntent(String token, BotIdentity botIdentity, BotIntent botIntent, String msg) {
        // Only the last added callback receives the intent; with none registered it is dropped.
        if (this.callbacks.isEmpty()) return;
        this.callbacks.get(this.callbacks.size()-1).handleIntent(botIntent, msg);
    }

    @Override
    public void onClickLink(String url, HashMap<String, String> extraInfo) {
        if (this.callbacks.isEmpty()) return;
        // Same top-of-stack dispatch as onHandleIntent: with callbacks A then B added, only B sees
        // the link.
        this.callbacks.get(this.callbacks.size()-1).onClickLink(url, extraInfo);
    }

    @Override
    public void onHandleScreenNavigatorEvent(int event) {
        if (this.callbacks.isEmpty()) return;
        this.callbacks.get(this.callbacks.size()-1).onHandleScreenNavigatorEvent(event);
    }

    @Override
    public void onCloseRequested() {
        // Closing the bot ends the whole app process, not a single screen.
        EApplication.killAppProcess(Consts.getmApplicAtion());
    }

    @Override
    public void onConnect() {
        Logger.e("onConnect:"+callbacks.size());
    }

    @Override
    public void onDisconnect() {
        Logger.e("onDisconnect:"+callbacks.size());
    }

    @Override
    public void onRegisterSucceed() {
        // The member SDK loads its images through this loader. Each load shows placeHolder until
        // the url arrives and caches both source and transformed images on disk
        // (DiskCacheStrategy.ALL).
        MemberSdkManager.getInstance().setImageLoader(new IImageLoaderInterface() {
            @Override
            public void loadImage(Context context, ImageView imageView, String url, int
                        placeHolder) {
                //需要开发者动态加载机器人头像
                Glide.with(context)
                .load(url)
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
            }
        });
    }

    @Override
    public void onRegisterFailed(int errorCode) {
        
    }

    private static class Holder {
        private static final BotMessageListener INSTANCE = new BotMessageListener();
    };
}
