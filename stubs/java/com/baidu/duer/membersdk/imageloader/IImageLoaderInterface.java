// Stand-in for the Baidu DuerOS bot / member SDK (com.baidu.duer), an outside service not rebuilt
// here; not the real one. It keeps the listeners it is given and never calls them by itself, so
// the Baidu user stays logged out and not VIP unless a test calls a kept listener.
package com.baidu.duer.membersdk.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoaderInterface {

    void loadImage(Context context, ImageView imageView, String url, int placeHolder);
}
