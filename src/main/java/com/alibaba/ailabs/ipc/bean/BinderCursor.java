package com.alibaba.ailabs.ipc.bean;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

/**
 * An empty cursor that hands a binder to the caller of a ContentProvider query: the binder rides
 * in the extras under KEY_BINDER.
 */
public class BinderCursor extends MatrixCursor {
    public static final String KEY_BINDER = "binder";

    private final Bundle mExtras = new Bundle();

    public BinderCursor(IBinder binder) {
        // A single column named like the key. No rows are ever added, so the cursor is empty.
        super(new String[]{KEY_BINDER});
        mExtras.putBinder(KEY_BINDER, binder);
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }
}
