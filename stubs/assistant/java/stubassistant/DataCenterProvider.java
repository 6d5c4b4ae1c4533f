// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The device's data center provider (com.alibaba.ailabs.genie.datacenter.DataCenterProvider): its
// gesturerecognize table holds the gesture switch in the column "isopen" (1 on, 0 off).
package stubassistant;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public final class DataCenterProvider extends ContentProvider {
    /** The device's gesture switch; on. */
    public volatile int gestureOpen = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/gesturerecognize".equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"isopen"});
        cursor.addRow(new Object[]{gestureOpen});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
