/*
 * Server-side record of one client, identified by the client id and type it was created with.
 * Subclasses implement onCommu to answer a call code with a bundle, and implement onClientDied.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class BaseSvr extends CommuClient {

    private String mClientId;
    private int mType;

    private BaseSvr() {
        super(null);
    }

    public BaseSvr(Context context, String clientId, int type) {
        super(context);
        setClientId(clientId);
        setType(type);
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public abstract Bundle onCommu(int code, Bundle bundle);

    @Override
    public boolean equals(Object obj) {
        BaseSvr svr = (BaseSvr)obj;
        if (svr == null) {
            return false;
        }
        // Two records with the same client id and type are equal even when they are different
        // objects; otherwise the inherited equality decides.
        if (TextUtils.equals(svr.getClientId(), getClientId()) && svr.mType == mType) {
            return true;
        }
        return super.equals(obj);
    }

    public abstract void onClientDied(boolean isAllDied);

    @Override
    public String toString() {
        return "BaseClient{" +
                "mClientId='" + mClientId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
