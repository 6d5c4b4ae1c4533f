/*
 * Sends requests to a content provider at one fixed URI, with each request tagged by an integer
 * method code. Most calls are fire-and-forget inserts posted to the Router handler. playTTS and
 * playTTSEx instead query on the caller's thread and read a session id back from the cursor
 * extras. That id ties them to a lazily created singleton holding at most one ContentObserver,
 * which watches a per-session child URI and reports status to the listener on the main thread
 * until a stop or exception status arrives.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.agis.AgisManager;
import com.alibaba.ailabs.genie.assistant.sdk.util.ContentProviderUtils;
import com.alibaba.ailabs.ipc.Router;

import org.json.JSONObject;

/**
 * The static methods build the requests; the private singleton only owns mContext, the main
 * Handler and the single TTS observer slot.
 */
public class GenieApi {
    private static final String TABLE_GENIEAP_NAME = "GenieApi";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile GenieApi gInstance = null;
    public static final String AUTHORITY = "com.alibaba.ailabs.genie.assistant.provider";
    public final static String AGIS_SERVER = "com.alibaba.ailabs.genie.assistant.server";
    private Context mContext;
    /**
     * The one observer currently registered, guarded by synchronized(this); installing another
     * ends the previous session's callbacks.
     */
    private onTtsInfo mOnTtsInfo;
    /**
     * Passed to every observer so onChange, and with it every listener callback, runs on the main
     * thread.
     */
    private final Handler mMainHandler;

    public static final int CONTIUNITY = 1;
    public static final int CLOUD = 2;
    public static final int VOICEPRINT = 3;
    public static final int SHORTCUT = 4;
    public static final int VOICEMESSAGE = 5;
    public static final int DOMAINDIRECT = 6; //直接跳转某个domain
    public static final int PRESS = 7;

    public static final int ALARM_SATRT_STATUS = 1004;
    public static final int ALARM_FINISH_STATUS = 1005;
    public static final int ALARM_FOREGROUND_STATUS = 1006;
    public static final int ALARM_BACKGROUND_STATUS = 1007;

    /**
     * Request codes sent under the method key; requests to the same URI are told apart only by
     * this value, so each code must stay distinct.
     */
    private static final int METHOD_showUi = 1;
    private static final int METHOD_isShown = 2;
    private static final int METHOD_setGenieText = 3;
    private static final int METHOD_playTTS = 4;
    private static final int METHOD_stopTTS = 5;
    public static final int ACTIVE = 0;
    private static final int METHOD_getWakeupType = 13;
    private static final int METHOD_ALARM_STATUS_SYNC = 7;
    private static final int METHOD_callStatus = 16;
    private static final int METHOD_getServerSessionId = 8;
    private static final int METHOD_getMediaPolicy = 14;
    @Deprecated
    public static final int GENIE_TEXT_TYPE_NORMAL = 10001;
    @Deprecated
    public static final int GENIE_TEXT_TYPE_TIPS = 10002;
    @Deprecated
    public static final int GENIE_TEXT_TYPE_MESSAGE = 10003;

    public static final int GENIE_SINGLE_TEXT_TYPE_MESSAGE = 10004;

    public static final int GENIE_TEXT_TYPE_MAX = 20000;

    private static final int METHOD_setGenieTextEx = 9;

    private static final int METHOD_updateCorpusData = 10;
    private static final int METHOD_exitSession = 11;
    private static final int METHOD_isONLINE = 12;
    private static final int METHOD_skillAttempt = 15;

    private static final int METHOD_updatePageWakeupWordType = 6;
    private static final int METHOD_SENDTOGW = 17;
    private static final int METHOD_skillAttemptByButton = 18;
    private static final int METHOD_cancelMultiDialog = 19;
    private static final int METHOD_getLanConnectinfo = 24;
    private static final int METHOD_sendLanPacket = 25;

    private static final int METHOD_STANBY = 26;

    public static final int NO_WAKEUP = -1; //无唤醒
    public static final int WAKEUP_CONTIUNITY = 1; //连续唤醒
    public static final int WAKEUP_VOICEPRINT = 3; //声纹识别
    public static final int WAKEUP_ORAL_EVALUATION = 15; //口语测评

    private static final int METHOD_wakeupLcMoudle = 21;
    private static final int METHOD_getOrangeConfig = 22;

    private static final int METHOD_informJump = 23;

    /**
     * Key names used both as ContentValues keys for inserts and as JSON field names for queries.
     */
    private static final String KEY_EVENTNS = "eventNs";
    private static final String KEY_EVENTNAME = "eventName";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_ATTACHCNT = "attachmentCnt";
    private static final String DATA = "data";
    private static final String PKG = "pkg";
    private static final String METHOD = "method";
    private static final String TYPE = "type";
    private static final String SESSION_ID = "sessionId";
    private static final String TTS = "tts";
    private static final String IS_OPEN_MIC = "isOpenMic";
    private static final String SOURCE = "source";
    private static final String STATUS = "status";
    private static final String RET = "ret";
    private static final String SECRET_KEY = "secretKey";
    private static final String ORAL_APP_KEY = "oralAppKey";
    private static final String PARAM = "param";
    private static final String WAKEUP_TYPE = "wakeupType";
    private static final String IGNORE_MUTE = "ignoreMute";
    private static final String FEEDBACK = "feedback";
    private static final String DESTINATION = "destination";
    private static final String IS_SHOW = "isShow";


    private static final int METHOD_userHistoryReport = 20;

    private static final int METHOD_playTTSEx = 30;

    /**
     * Posted to the Router handler so the caller never blocks on the provider; the page name
     * travels under the wakeupType key with the caller's package. Failures, including a null
     * client when no provider answers, are only printed.
     */
    public static void updatePageWakeupWordType(final Context context, final String pageName) {
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ContentProviderClient client = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
                    // With an unstable client, a crash of the provider process shows up as an
                    // exception here; the client is released in finally whether or not the insert
                    // ran.
                    client = resolver.acquireUnstableContentProviderClient(uri);
                    ContentValues cv = new ContentValues();
                    cv.put(WAKEUP_TYPE, pageName);
                    cv.put(PKG, context.getPackageName());
                    cv.put(METHOD, METHOD_updatePageWakeupWordType);
                    client.insert(uri, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ContentProviderUtils.releaseQuietly(client);
                }
            }
        });
    }

    /**
     * Same asynchronous insert pattern, carrying only the status under data; no package name is
     * sent.
     */
    public static void updateCallStatus(final Context context, final int status) {
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ContentProviderClient client = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
                    client = resolver.acquireUnstableContentProviderClient(uri);
                    ContentValues cv = new ContentValues();
                    cv.put(DATA, status);
                    cv.put(METHOD, METHOD_callStatus);
                    client.insert(uri, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ContentProviderUtils.releaseQuietly(client);
                }
            }
        });
    }

    /**
     * Shorthand that sends ignoreMute and feedback as false.
     */
    public static int playTTS(Context context, int sessionId, String text, boolean isOpenMic, int wakeupType, String secretKey, onTtsListener listener) {
        return playTTS(context, sessionId, text, isOpenMic, false,false, wakeupType, secretKey, listener);
    }

    /**
     * Runs synchronously and returns the id the provider puts in the cursor extras, or -1 on any
     * failure. The request JSON {method, data:{sessionId, tts, ...}} is passed as the query
     * selection string. A positive id with a listener installs an observer for that id, displacing
     * any earlier one.
     */
    public static int playTTS(Context context, int sessionId, String text, boolean isOpenMic, boolean ignoreMute,boolean feedback,int wakeupType, String secretKey, onTtsListener listener) {
        ContentProviderClient client = null;
        Cursor cursor = null;
        int ret = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
            client = resolver.acquireUnstableContentProviderClient(uri);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(METHOD, METHOD_playTTS);
            JSONObject json = new JSONObject();
            json.put(SESSION_ID, sessionId);
            json.put(TTS, text);
            json.put(IS_OPEN_MIC, isOpenMic);
            json.put(IGNORE_MUTE, ignoreMute);
            json.put(FEEDBACK, feedback);
            // A null secretKey is sent as an empty string, so the field is always present.
            json.put(SECRET_KEY, null != secretKey ? secretKey : "");
            json.put(PKG, context.getPackageName());
            json.put(WAKEUP_TYPE, wakeupType);
            jsonObject.put(DATA, json);
            cursor = client.query(uri, null, jsonObject.toString(), null, null);
            // getInt falls back to -1 when the extras lack data; a null cursor or null extras
            // throws, is caught, and leaves ret at -1.
            ret = cursor.getExtras().getInt(DATA, -1);
            Log.e("AliTVASRManager", "sessionId = " + sessionId + ", id = " + ret + ","
                + "isOpenMic = " + isOpenMic + ", tts=" + text);
            // Ids of 0 or below count as failures and get no observer; e.g. ret 17 registers an
            // observer on .../GenieApi/17.
            if (ret > 0 && listener != null) {
                getInstance(context).setOnTtsInfo(ret, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ContentProviderUtils.closeQuietly(cursor);
            ContentProviderUtils.releaseQuietly(client);
        }
        return ret;
    }

    /**
     * Same flow as the full playTTS with its own method code and an extra oralAppKey field, also
     * sent as an empty string when null.
     */
    public static int playTTSEx(Context context, int sessionId, String tts, boolean isOpenMic,
                                boolean ignoreMute, boolean feedback, int wakeupType, String secretKey, String oralAppKey, onTtsListener listener)
    {
        ContentProviderClient client = null;
        Cursor cursor = null;
        int ret = -1;
        try
        {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
            client = resolver.acquireUnstableContentProviderClient(uri);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(METHOD, METHOD_playTTSEx);
            JSONObject json = new JSONObject();
            json.put(SESSION_ID, sessionId);
            json.put(TTS, tts);
            json.put(IS_OPEN_MIC, isOpenMic);
            json.put(IGNORE_MUTE, ignoreMute);
            json.put(FEEDBACK, feedback);
            json.put(SECRET_KEY, null != secretKey ? secretKey : "");
            json.put(ORAL_APP_KEY, null != oralAppKey ? oralAppKey : "");
            json.put(PKG, context.getPackageName());
            json.put(WAKEUP_TYPE, wakeupType);
            jsonObject.put(DATA, json);
            cursor = client.query(uri, null, jsonObject.toString(), null, null);
            ret = cursor.getExtras().getInt(DATA, -1);
            Log.e("AliTVASRManager", "sessionId = " + sessionId + ", id = " + ret + "," + "isOpenMic = " + isOpenMic + ", tts=" + tts);
            if (ret > 0 && listener != null)
            {
                getInstance(context).setOnTtsInfo(ret, listener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            ContentProviderUtils.closeQuietly(cursor);
            ContentProviderUtils.releaseQuietly(client);
        }
        return ret;
    }

    /**
     * Attaches a listener to a session already playing. If AgisManager reports this id as the last
     * TTS to end, STATUS_STOP is delivered at once on the calling thread, since no further change
     * would arrive. Otherwise the listener takes the single observer slot. Non-positive ids, a
     * null listener or a null context are ignored.
     */
    public static void registerTtsCallback(Context context, int sessionId, onTtsListener listener) {
        if (sessionId > 0 && listener != null && context != null) {
            AgisManager agisManager = AgisManager.getInstance(context);
            if (agisManager.getPreviousEndTts() == sessionId) {
                Log.d("AliTVASRManager", "registerTtsCallback is end:" + sessionId);
                listener.onTtsCallback(sessionId, onTtsListener.STATUS_STOP);
            } else {
                getInstance(context).registerTtsCallback(sessionId, listener);
            }
        }
    }

    /**
     * Unregistering is done by stopping: it drops the local observer and also asks the provider to
     * stop that session.
     */
    public static void unregisterTtsCallback(Context context, int sessionId) {
        stopTTS(context, sessionId);
    }

    /**
     * The matching local observer is dropped first and its listener cleared, so the caller gets no
     * STOP callback for its own stop. The insert then runs synchronously on this thread.
     */
    public static void stopTTS(Context context, int sessionId) {
        ContentProviderClient client = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            getInstance(context).setOnTtsInfo(sessionId);
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
            client = resolver.acquireUnstableContentProviderClient(uri);
            ContentValues cv = new ContentValues();
            cv.put(SESSION_ID, sessionId);
            cv.put(METHOD, METHOD_stopTTS);
            client.insert(uri, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ContentProviderUtils.releaseQuietly(client);
        }
    }

    /**
     * Replaces the current observer; the displaced one, if still listening, gets STATUS_EXCEPTION.
     */
    private void setOnTtsInfo(int sessionId, onTtsListener listener) {
        onTtsInfo onTtsInfo = new onTtsInfo(getMainHandler(), sessionId, listener);
        setOnTtsInfo(onTtsInfo, false, true);
    }

    /**
     * Removes the observer only when it belongs to sessionId: with 17 installed, stopping 17
     * clears it, while stopping 18 does nothing. The listener is nulled first, so a change already
     * queued on the main handler is ignored.
     */
    private void setOnTtsInfo(int sessionId) {
        onTtsInfo info = null;
        synchronized (this) {
            if (null != mOnTtsInfo && mOnTtsInfo.sessionId == sessionId) {
                info = mOnTtsInfo;
                mOnTtsInfo = null;
            }
        }
        if (null != info) {
            try {
                info.listener = null;
                mContext.getContentResolver().unregisterContentObserver(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single place that changes mOnTtsInfo. With remove set, it clears the slot only if it still
     * holds that exact observer, yet always unregisters the observer passed in. Otherwise it swaps
     * in the new observer, registers it on .../GenieApi/<sessionId> when insert is set, and
     * retires the old one. Listener calls and unregistering happen after the lock is released, so
     * listener code never runs under the lock.
     */
    private void setOnTtsInfo(onTtsInfo onTtsInfo, boolean remove, boolean insert) {
        onTtsInfo oldInfo = null;
        synchronized (this) {
            if (remove) {
                if (mOnTtsInfo == onTtsInfo) {
                    mOnTtsInfo = null;
                }
                // the removed observer itself is unregistered below
                oldInfo = onTtsInfo;
            } else {
                oldInfo = mOnTtsInfo;
                mOnTtsInfo = onTtsInfo;
                if (insert && null != onTtsInfo) {
                    try {
                        String url = "content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME + "/" + onTtsInfo.sessionId;
                        Uri uri = Uri.parse(url);
                        Log.d("AliTVASRManager", "register observer url = " + url);
                        // notifyForDescendants is false, so only notifications on this session's
                        // URI are received, not those on its children.
                        mContext.getContentResolver().registerContentObserver(uri, false, onTtsInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (oldInfo != null) {
            try {
                // Only a replaced observer whose listener is still set hears STATUS_EXCEPTION;
                // removals skip it because that listener was already notified or cleared.
                if (!remove && oldInfo.listener != null) {
                    oldInfo.listener.onTtsCallback(oldInfo.sessionId, onTtsListener.STATUS_EXCEPTION);
                }
                oldInfo.listener = null;
                Log.d("AliTVASRManager", "unregister observer sessionId = " + oldInfo.sessionId);
                mContext.getContentResolver().unregisterContentObserver(oldInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerTtsCallback(int sessionId, onTtsListener listener) {
        if (sessionId > 0 && listener != null) {
            onTtsInfo onTtsInfo = new onTtsInfo(getMainHandler(), sessionId, listener);
            setOnTtsInfo(onTtsInfo, false, true);
        }
    }

    /**
     * Status values come from the status query parameter of the notified URI; STOP and EXCEPTION
     * are terminal and end observation.
     */
    public interface onTtsListener {
        int STATUS_NORMAL = 0;
        int STATUS_START = 1;
        int STATUS_STOP = 2;
        int STATUS_EXCEPTION = 3;

        void onTtsCallback(int sessionId, int status);
    }

    /**
     * Bound to one session id; a null listener marks it finished and makes later onChange calls
     * no-ops.
     */
    private class onTtsInfo extends ContentObserver {
    	int sessionId;
    	onTtsListener listener;
    	
		public onTtsInfo(Handler handler, int sessionId, onTtsListener listener) {
			super(handler);
			this.sessionId = sessionId;
			this.listener = listener;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Log.d("AliTVASRManager", "onChange selfChange = " + selfChange + ", uri = " + uri.toString());
			if (null != listener) {
				try {
					int status = Integer.valueOf(uri.getQueryParameter(STATUS));
					listener.onTtsCallback(sessionId, status);
					if (status == onTtsListener.STATUS_STOP || status == onTtsListener.STATUS_EXCEPTION) {
						listener = null;
						setOnTtsInfo(this, true, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Keeps the application context so the long-lived singleton does not hold an Activity.
     */
    private GenieApi(Context context) {
        this.mContext = context.getApplicationContext();
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The context only matters on the first call; later calls return the existing instance.
     */
    private static GenieApi getInstance(Context context) {
        if (gInstance == null) {
        	synchronized (GenieApi.class) {
        		if (gInstance == null) {
        			gInstance = new GenieApi(context);
				}
			}
        }
        return gInstance;
    }

    public Handler getMainHandler() {
    	return this.mMainHandler;
    }

    /**
     * Builds {firstType, secondType, dataDetail, extendInfo}, leaving out secondType when empty
     * and either JSON object when null. Inserts it as a string under data on the Router handler.
     */
    public static void userHistoryReport(final Context context, final String firstType, final String secondType, final JSONObject jsonDetail, final JSONObject jsonExtend) {

        Router.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                ContentProviderClient client = null;
                try
                {
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GENIEAP_NAME);
                    client = resolver.acquireUnstableContentProviderClient(uri);
                    JSONObject json = new JSONObject();

                    json.put("firstType", firstType);
                    if (!TextUtils.isEmpty(secondType))
                    {
                        json.put("secondType", secondType);
                    }
                    if (jsonDetail != null)
                    {
                        json.put("dataDetail", jsonDetail);
                    }
                    if (jsonExtend != null)
                    {
                        json.put("extendInfo", jsonExtend);
                    }
                    ContentValues cv = new ContentValues();
                    cv.put(DATA, json.toString());
                    cv.put(METHOD, METHOD_userHistoryReport);
                    client.insert(uri, cv);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    ContentProviderUtils.releaseQuietly(client);
                }
            }
        });
    }
    
    
}
