/*
 * Tracks the application's currently resumed activity and lets it answer MMI requests. When the
 * front activity implements OnMmiEventCallback, dispatched events are forwarded to it; if it also
 * implements OnMmiEventInfoCallback it supplies the MmiInfo, and otherwise a default config set
 * from outside is used. Every focus change or new default schedules a debounced check that
 * recomputes the MmiInfo, fills in a missing package and page name on its speech entry, and hands
 * the result to the MmiClient. The activity is held only through a WeakReference, so the tracker
 * itself does not keep it alive.
 */
package com.alibaba.ailabs.agui.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ailabs.agui.bean.VoiceInfo;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.event.OnMmiEventCallback;
import com.alibaba.ailabs.agui.event.OnMmiEventInfoCallback;
import com.alibaba.ailabs.agui.mmi.MmiClient;
import com.alibaba.ailabs.agui.mmi.MmiInfo;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.utils.Log;

import java.lang.ref.WeakReference;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks, OnMmiEventCallback, OnMmiEventInfoCallback {
    private WeakReference<Activity> mFrontActivity;
    private MmiInfo mDefaultConfig;
    private MmiClient mMmiClient;
    private Context mContext;
    private String mPageName;


    /**
     * mContext holds the application context rather than the context passed in; it is used only
     * for the package-name lookup in the check.
     */
    public ActivityLifecycle(Context context) {
        mMmiClient = new MmiClient(context);
        mMmiClient.setCallback(this);
        mContext = context.getApplicationContext();
    }


    /**
     * Debounces through the Router handler. Removing the pending runnable before reposting means a
     * burst of calls within 100 ms runs the check once: for example, a pause followed 40 ms later
     * by a resume yields a single check that sees the resumed activity.
     */
    public void notifyCheck() {
        Handler handler = Router.getHandler();
        handler.removeCallbacks(mCheckRunnable);
        handler.postDelayed(mCheckRunnable, 100);
    }

    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            MmiInfo mmiInfo = null;
            try {
                mmiInfo = onGetEventInfo();
                if (mmiInfo != null) {
                    // slot 3 holds the speech info
                    VoiceInfo voiceInfo = mmiInfo.getInfo(3);
                    if (voiceInfo != null) {
                        // Only missing names are filled, so names the activity set itself are
                        // kept.
                        if (voiceInfo.getPackageName() == null) {
                            voiceInfo.setPackageName(mContext.getPackageName());
                        }
                        if (voiceInfo.getPageName() == null) {
                            voiceInfo.setPageName(mPageName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs even when reading the info throws, pushing null in that case, so the client
                // drops the info left over from the previous page.
                mMmiClient.setMmiInfo(mmiInfo);
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mFrontActivity != null) {
            mFrontActivity.clear();
        }
        mFrontActivity = new WeakReference<>(activity);
        // The fully qualified class name becomes the page name used to fill a VoiceInfo that lacks
        // one.
        mPageName = activity.getClass().getName();
        notifyCheck();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mFrontActivity != null) {
            mFrontActivity.clear();
        }
        mFrontActivity = null;
        mPageName = null;
        notifyCheck();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Acts only when the destroyed activity is the tracked one, and leaves mPageName as it
        // was.
        if (mFrontActivity != null && mFrontActivity.get() == activity) {
            mFrontActivity.clear();
            mFrontActivity = null;

            notifyCheck();
        }
    }

    public OnMmiEventCallback getMmiEventCallback() {
        Activity activity = mFrontActivity != null ? mFrontActivity.get() : null;
        if (activity != null && activity instanceof OnMmiEventCallback) {
            return (OnMmiEventCallback) activity;
        }

        return null;
    }

    public OnMmiEventInfoCallback getMmiEventInfoCallback() {
        Activity activity = mFrontActivity != null ? mFrontActivity.get() : null;
        if (activity != null && activity instanceof OnMmiEventInfoCallback) {
            return (OnMmiEventInfoCallback) activity;
        }

        return null;
    }

    @Override
    public MmiInfo onGetEventInfo() {
        try {
            if (getMmiEventCallback() == null) {
                return null;
            }

            MmiInfo mmiInfo = null;

            OnMmiEventInfoCallback callback = getMmiEventInfoCallback();
            if (callback != null) {
                mmiInfo = callback.onGetEventInfo();
            } else {
                mmiInfo = mDefaultConfig;
            }

            return mmiInfo;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public MmiEventResponse onDispatchEvent(MmiEvent event) {
        try {
            MmiEventResponse response = null;
            OnMmiEventCallback callback = getMmiEventCallback();
            if (callback != null) {
                response = callback.onDispatchEvent(event);
            }

            Log.e("MmiClient", "callback = " + (callback != null) + ", event = " + event.toString());

            return response;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * Triggers a recheck so that the new default reaches the client about 100 ms later when the
     * front activity relies on it.
     */
    public void setDefaultConfig(MmiInfo defaultConfig) {
        mDefaultConfig = defaultConfig;
        notifyCheck();
    }
}
