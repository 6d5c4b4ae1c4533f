package com.alibaba.ailabs.ipc.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Host-side provider of the multi router. A query on any uri of its authority answers with the
 * cursor of the router named after the uri's host, whose extras carry the IMultiRouter binder.
 * Hosts may override onInterceptor to refuse calls.
 */
public class MultiProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up here; the router is looked up on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The router is picked by the uri's host; Utils.getBinderFromProvider reads the binder
        // back from this cursor's extras. Projection, selection and sort order are ignored.
        return MultiRouters.getInstance(this, getContext()).getMultiRouter(this, uri).getCursor();
    }

    /**
     * @param type       0 register, 1 unregister, 2 lookup
     * @param serverName the server the call is about
     * @return true to refuse the call; every call is allowed here
     */
    public boolean onInterceptor(int type, String serverName) {
        return false;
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
