/*
 * Application subclass that runs one-time startup in onCreate: crash and Rx error handling, HTTP
 * and logging setup, Umeng analytics configured from manifest meta-data, MMKV storage and, on the
 * BAIDU channel, BotSdk registration. An activity lifecycle callback counts started activities to
 * track whether the app is in the foreground and when it last came forward. The static
 * mActivityList is the shared list that killAppProcess, reloadApp and the black-screen handler
 * finish one by one before killing or restarting the process. getUmengChannel must run before the
 * channel check in onCreate, because it is the call that stores the channel into Consts.
 */
package com.ixrotro.reader.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.util.HeartBeatReporter;
import com.ixrotro.reader.activity.CrashDialogActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.botsdk.BotMessageListener;
import com.ixrotro.reader.botsdk.BotSDKUtils;
import com.ixrotro.reader.support.CrashLog;
import com.ixrotro.reader.support.DebugSafeModeTipActivity;
import com.ixrotro.reader.support.DebugSafeModeUI;
import com.ixrotro.reader.util.Cockroach;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.ExceptionHandler;
import com.ixrotro.reader.util.OkHttpClient;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EApplication extends Application {

	/**
	 * Shared across the app; this class only reads it and finishes its entries, and BaseFragment
	 * treats its last element as the current activity.
	 */
	public static List<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Number of activities between onActivityStarted and onActivityStopped; crossing 0 drives
	 * isForeground and APP_START_TIME. Example: A starts (0 to 1, foreground, time stamped), B
	 * starts (1 to 2), A stops (2 to 1), so the app stays in the foreground until B also stops.
	 */
	private int activityAount = 0;
	public boolean isForeground = false;
	//统计app启动时间
	public static long APP_START_TIME = 0;
	
	/**
	 * Finishes every listed activity, tells MobclickAgent the process is ending, then kills the
	 * app's processes.
	 */
	public static void killAppProcess(Context context) {
        //注意：不能先杀掉主进程，否则逻辑代码无法继续执行，需先杀掉相关进程最后杀掉主进程
        for(int i=0;i<mActivityList.size();i++){
        	mActivityList.get(i).finish();
        }
        MobclickAgent.onKillProcess(context.getApplicationContext());//正常退出使用
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo amProcess : runningProcesses) {
                // The current pid is skipped here because killing it ends execution; it is killed
                // on its own after the loop.
                if (amProcess.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(amProcess.pid);
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
	}
	
	Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
		}
		@Override
		public void onActivityStarted(Activity activity) {
			// First started activity after none, so the app has come forward: mark it foreground
			// and record the time.
			if (activityAount == 0) {
				isForeground = true;
				APP_START_TIME = System.currentTimeMillis();
			}
			activityAount++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			activityAount--;
			// The last started activity has stopped, so the app is now in the background.
			if (activityAount == 0) {
				isForeground = false;
			}
		}

	};
	@Override
	public void onCreate() {
		super.onCreate();

		// Only XmlPullParserException is caught, which only the two parser-factory lines declare;
		// if either throws, every later step in this block is skipped, and other exceptions
		// propagate out of onCreate.
		try {
			// initException reads Consts.getmApplicAtion and its safe-mode handler reads the debug
			// flag, so both setters go first; with the flag false, onEnterSafeMode opens
			// CrashDialogActivity unless the flag is changed later.
			Consts.setIsDebug(false);
			Consts.setmApplicAtion(this);
			initException();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			OkHttpClient.initOkHttpUtil(getApplicationContext());
			PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
					.showThreadInfo(false)  // Whether to show thread info or not
					.methodCount(3)         // How many method line to show
					.tag(getPackageName())   // Global tag for every log
					.build();
			Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
			UMConfigure.setLogEnabled(true);
			// preInit runs before init with the same key and channel; each getUmengChannel call
			// also writes the channel into Consts, which the BAIDU check below relies on.
			UMConfigure.preInit(this, getUmengAppKey(), getUmengChannel());

			UMConfigure.init(this, getUmengAppKey()
					, getUmengChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");

			UMConfigure.getOaid(this, new OnGetOaidListener() {
				@Override
				public void onGetOaid(String oaid) {
				}
			});

			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

			MMKV.initialize(this);

			// The factory is built only when no UUID is available yet; the instance is not kept,
			// so only its constructor's effect matters.
			if (DeviceUuidFactory.getUuid() == null) {
				new DeviceUuidFactory(getApplicationContext());
			}
			Consts.setUID("test");

			registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
			// On the BAIDU channel, BotSdk is set up with two account ids, each a fixed prefix
			// plus Math.random() and signed by BotSDKUtils.sign, so the ids differ on each launch.
			if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
				HeartBeatReporter.getInstance().setShouldUploadHeartBeatByApp(false);
				BotSdk.getInstance().init(this);
				String accountId = "efunboxreader1" + Math.random();
				String accountId2 = "efunboxreader2" + Math.random();

				BotSdk.getInstance().register(BotMessageListener.getInstance(), "YOUR_BOT_ID", accountId, BotSDKUtils.sign(accountId)
						, accountId2, BotSDKUtils.sign(accountId2));
			}
		}catch (XmlPullParserException e){
			e.printStackTrace();
		}


	}

	/**
	 * Sets up the Rx error sink and the Cockroach crash handling; onCreate calls it once the
	 * application is in Consts.
	 */
	private void initException() {
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				throwable.printStackTrace();
				CrashLog.saveCrashLog(getApplicationContext(), throwable);

			}
		});

		// Read before Cockroach.install, so it holds the default handler in place before that
		// call; onMayBeBlackScreen hands its error to it.
		final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();

		//调试安全模式UI界面
		DebugSafeModeUI.init(this);

		//Cockroach初始化
		Cockroach.install(this, new ExceptionHandler() {
			@Override
			protected void onUncaughtExceptionHappened(Thread thread, final Throwable throwable) {

				CrashLog.saveCrashLog(getApplicationContext(), throwable);
                // The callback receives the failing thread and may run off the main thread, so the
                // log call is posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
						Logger.e("Cockroach.install:onUncaughtExceptionHappened");

					}
                });
			}

			@Override
			protected void onBandageExceptionHappened(Throwable throwable) {
				throwable.printStackTrace();
			}

			@Override
			protected void onEnterSafeMode() {

				if (Consts.isIsDebug()){

					Intent intent = new Intent(Consts.getmApplicAtion(), DebugSafeModeTipActivity.class);
					// NEW_TASK is required to start an activity from the application context, and
					// CLEAR_TASK drops the existing activity stack so the chosen screen is shown
					// alone.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else {
					Intent intent = new Intent(Consts.getmApplicAtion(), CrashDialogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}

			@Override
			protected void onMayBeBlackScreen(Throwable e) {
				// The black-screen error is reported to the earlier default handler as a
				// RuntimeException on the main thread, then all listed activities are finished and
				// the process is killed.
				Thread thread = Looper.getMainLooper().getThread();
				e.printStackTrace();
				//黑屏时建议直接杀死app
				sysExcepHandler.uncaughtException(thread, new RuntimeException("black screen"));
				for(int i=0;i<mActivityList.size();i++){
					mActivityList.get(i).finish();
				}
				killAppProcess(Consts.getmApplicAtion());
			}
		});
	}

	/**
	 * 获取渠道名
	 * @return
	 */
	public String getUmengChannel() {
		// Reads the UMENG_CHANNEL meta-data; if the key is absent, String.valueOf turns the null
		// value into the text "null". When the meta-data cannot be read, it returns null and
		// leaves Consts unchanged, and any exception is only printed.
		String channelCode = null;
		ApplicationInfo appInfo = null;
		try {
			PackageManager packageManager = getPackageManager();
			if (packageManager != null) {
				appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					channelCode = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
					Consts.setUmengChannel(channelCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelCode;
	}

	/**
	 * 获取友盟key
	 * @return
	 */
	public String getUmengAppKey() {
		// Same lookup as getUmengChannel for UMENG_APPKEY, without storing the result in Consts.
		String appKey = null;
		ApplicationInfo appInfo = null;
		try {
			PackageManager packageManager = getPackageManager();
			if (packageManager != null) {
				appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					appKey = String.valueOf(appInfo.metaData.get("UMENG_APPKEY"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appKey;
	}


	/**
	 * 完全重启应用
	 *
	 * @param defaultIndex
	 */
	public static void reloadApp(int defaultIndex) {
		// Finishes every listed activity, then starts SplashActivity in a new task because the
		// application context is not an activity; passing -1 sends no defaultIndex extra.
		for(int i=0;i<mActivityList.size();i++){
			mActivityList.get(i).finish();
		}

		System.gc();
		Intent intent = new Intent(Consts.getmApplicAtion(), SplashActivity.class);
		if (defaultIndex != -1) {
			intent.putExtra("defaultIndex", defaultIndex);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Consts.getmApplicAtion().startActivity(intent);
	}



}
