package com.ixrotro.reader.util;

import android.content.Context;

/**
 * dp/px conversion with the density of the given context's resources, which
 * EfunboxUtil.initDesignSize rewrites for the design size.
 */
public class SizeUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds half up for positive values: 10 dp at density 2.625 is 26.25, giving
        // 26 px. Negative values round toward zero instead: -26.25 gives -25.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp，四舍五入
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
