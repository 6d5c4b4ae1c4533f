package com.ixrotro.reader.cusview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide toast with a duration in milliseconds. One instance holds the application context,
 * and a new text replaces the one on screen.
 */
public class CusToast {
    private static CusToast mCusToast;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    private final Runnable mCancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
        }
    };

    private CusToast(Context context) {
        // The application context keeps the singleton from holding an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized CusToast getInstance(Context context) {
        if (mCusToast == null) {
            // The first caller's context is kept; later ones are ignored.
            mCusToast = new CusToast(context);
        }
        return mCusToast;
    }

    /**
     * Shows text for duration milliseconds. Calls from other threads are posted to the main
     * thread, since a Toast can only be made there.
     */
    public void show(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(text, duration);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration);
                }
            });
        }
    }

    private void showToast(String text, int duration) {
        // Drops the pending cancel so the old timer cannot close the new toast early.
        mHandler.removeCallbacks(mCancelRunnable);
        if (mToast != null) {
            mToast.cancel();
        }
        // The system lengths are about 2s (short) and 3.5s (long); the toast is cancelled after
        // the requested time.
        mToast = Toast.makeText(mContext, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
        // The timer only shortens a toast: a request of 5000 ms still ends at the system's long
        // length.
        mHandler.postDelayed(mCancelRunnable, duration);
    }
}
