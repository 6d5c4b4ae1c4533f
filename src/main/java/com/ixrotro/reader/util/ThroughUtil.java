package com.ixrotro.reader.util;

import com.ixrotro.reader.bean.ThroughTypeBean;

/**
 * Holds the deep link the app was opened with (typeA..typeD) until the screen it leads to has
 * used it. SplashPresenter sets it; the target screen reads it and sets it back to null.
 */
public class ThroughUtil {

    /**
     * Null when there is no pending deep link.
     */
    public static ThroughTypeBean mThroughTypeBean;

}
