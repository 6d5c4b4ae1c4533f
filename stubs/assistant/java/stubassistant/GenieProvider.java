// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The service's provider com.alibaba.ailabs.genie.assistant.provider: the GenieApi table takes TTS
// requests (a query whose selection is {"method":4|30,"data":{…}}, answered with the TTS id in the
// cursor extras "data") and the inserts of GenieApi (5 stop TTS, 6 wake-up word type, 16 call
// status, 20 history report); TTS progress goes out as changes of …/GenieApi/<id>?status=N. The
// userinfo path only carries change notices. There is no speaker: a speech lasts until stopped or
// until a test reports its progress.
package stubassistant;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GenieProvider extends ContentProvider {
    private final AssistantService mService;
    private int mLastTts;

    /** The speech being played ("data" of the request, with "tts" its text), or null. */
    public volatile JSONObject speaking;
    public volatile int speakingId = -1;
    public volatile int lastEndedTts = -1;
    /** Wake-up word type by package. */
    public final Map<String, String> wakeupWordTypes = new ConcurrentHashMap<>();
    public volatile int callStatus;
    public final List<String> historyReports = new CopyOnWriteArrayList<>();

    GenieProvider(AssistantService service) {
        mService = service;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[0]);
        try {
            JSONObject request = new JSONObject(selection);
            int method = request.getInt("method");
            if (method == 4 || method == 30) {
                speaking = request.getJSONObject("data");
                speakingId = ++mLastTts;
                Bundle extras = new Bundle();
                extras.putInt("data", speakingId);
                cursor.setExtras(extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Integer method = values.getAsInteger("method");
        if (method == null) {
            return null;
        }
        switch (method) {
            case 5:
                if (values.getAsInteger("sessionId") == speakingId) {
                    ttsStatus(2);
                }
                break;
            case 6:
                wakeupWordTypes.put(values.getAsString("pkg"), values.getAsString("wakeupType"));
                break;
            case 16:
                callStatus = values.getAsInteger("data");
                break;
            case 20:
                historyReports.add(values.getAsString("data"));
                break;
        }
        return null;
    }

    /** Progress of the current speech: 1 started, 2 stopped, 3 failed; the last two end it. */
    public synchronized void ttsStatus(int status) {
        int id = speakingId;
        if (status >= 2) {
            lastEndedTts = id;
            speaking = null;
            speakingId = -1;
        }
        mService.notifyChange("content://" + AssistantService.PROVIDER + "/GenieApi/" + id + "?status=" + status);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
