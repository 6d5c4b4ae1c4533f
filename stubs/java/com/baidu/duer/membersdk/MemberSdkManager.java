// Stand-in for the Baidu DuerOS bot / member SDK (com.baidu.duer), an outside service not rebuilt
// here; not the real one. It keeps the listeners it is given and never calls them by itself, so
// the Baidu user stays logged out and not VIP unless a test calls a kept listener.
package com.baidu.duer.membersdk;

import android.app.Activity;

import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.membersdk.imageloader.IImageLoaderInterface;
import com.baidu.duer.membersdk.view.FloatingView;

public class MemberSdkManager {

    private static final MemberSdkManager INSTANCE = new MemberSdkManager();

    private IImageLoaderInterface imageLoader;

    public static MemberSdkManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the loader; nothing here loads images. */
    public void setImageLoader(IImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The loader given to setImageLoader, for a test to read. */
    public IImageLoaderInterface getImageLoader() {
        return imageLoader;
    }

    public void handleIntent(BotIntent intent, String customData) {
    }

    /** No member float view here: returns null. */
    public FloatingView showFloatView(Activity activity) {
        return null;
    }

    public void setShowParameter(String parameter) {
    }
}
