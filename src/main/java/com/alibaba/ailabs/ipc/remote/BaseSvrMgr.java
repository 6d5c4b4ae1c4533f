/*
 * Multiplexes many remote clients over one server binder. Every incoming call must carry a client
 * id under "__id__", and onCommu uses it to register, unregister or forward the call to the
 * matching BaseSvr. Registration builds or reuses a BaseSvr, attaches the caller's binder and
 * links to its death, so a dead client returns through onDied and is dropped. Subclasses supply
 * per-client objects through onClientCreate and hear of departures through onClientDied. The
 * client list is guarded by mLock.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSvrMgr extends CommuSvr implements AbstractCommu.BinderDeathListener {
    private final List<BaseSvr> mClients = new ArrayList<>();
    private final Object mLock = new Object();

    private BaseSvrMgr() {
        super(null);
    }

    public BaseSvrMgr(Context context) {
        super(context);
    }

    /**
     * Called only on a register call whose id is not yet listed; the result must not be null,
     * because onCommu configures it right away.
     */
    public abstract BaseSvr onClientCreate(Context context, String id, int type);

    /**
     * remove is true when the client's binder died and false when the client unregistered itself.
     */
    public abstract void onClientDied(BaseSvr die, boolean remove);

    @Override
    protected final Bundle onCommu(final int method, final Bundle data) {
        // Calls without an id are rejected before any dispatch, so no client state changes.
        String clientId = data.getString("__id__", null);
        if (TextUtils.isEmpty(clientId)) {
            Log.e(CommuSvr.TAG, "error clientId = " + clientId);
            return null;
        }
        if (method == BaseClient.METHOD_REGISTER) {
            int clientType = data.getInt("t", 0);
            IBinder binder = data.getBinder("b");
            // Registration needs a live callback binder; without one nothing is added.
            if (binder == null || !binder.isBinderAlive()) {
                Log.e(CommuSvr.TAG, "onCommu binder = " + binder + ",clientId = " + clientId);
                return null;
            }
            // Taking any existing entry out first unlinks its old binder; that same object is then
            // reused with the new binder and type, and addClient links it again.
            BaseSvr client = removeClient(clientId);
            if (client != null) {
                Log.e(CommuSvr.TAG, "has exit and update binder,clientId = " + clientId);
            } else {
                client = onClientCreate(getContext(), clientId, clientType);
                Log.e(CommuSvr.TAG, "has exit and update binder,clientId = " + clientId);
            }
            client.setClientId(clientId);
            client.setType(clientType);
            client.setBinder(binder);
            addClient(client);
        } else if (method == BaseClient.METHOD_UNREGISTER) {
            // An explicit unregistration notifies with death=false; an unknown id is only logged.
            BaseSvr client = removeClient(clientId);
            if (client != null) {
                onNotifyClientDied(client, false);
            } else {
                Log.e(CommuSvr.TAG, "onCommu remove client, no find clientId = " + clientId);
            }
        } else {
            // Any other method goes to the client with this id, and its reply becomes the result;
            // with no such client the result is null.
            BaseSvr client = getClient(clientId);
            if (client != null) {
                return client.onCommu(method, data);
            } else {
                Log.e(CommuSvr.TAG, "onCommu no find clientId = " + clientId);
            }
        }
        return null;
    }

    @Override
    public final void onDied(AbstractCommu client) {
        try {
            BaseSvr die = (BaseSvr) client;
            removeClient(die);
            onNotifyClientDied(die, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNotifyClientDied(final BaseSvr die, final boolean death) {
        onClientDied(die, death);
        die.onClientDied(death);
    }

    /**
     * Ignores null or invalid clients. An existing entry equal to the new one is replaced and
     * unlinked, unless it is the very same object, which leaves the list untouched.
     */
    public void addClient(BaseSvr client) {
        if (client == null) {
            Log.e(CommuSvr.TAG, "addClient client is null");
            return;
        }
        if (!client.isValid()) {
            Log.e(CommuSvr.TAG, "addClient client die = " + client.toString());
            return;
        }
        AbstractCommu old = null;
        synchronized (mLock) {
            int index = mClients.indexOf(client);
            if (index >= 0) {
                old = mClients.get(index);
            }
            if (old == client) {
                Log.e(CommuSvr.TAG, "addClient same object, no operation = " + client.toString());
                return;
            }
            if (old != null) {
                mClients.remove(index);
                Log.e(CommuSvr.TAG, "addClient, remove =" + old.toString());
                old.unlinkToDeath();
            }
            mClients.add(client);
            // The manager becomes the death listener only when the client has none; a client that
            // already has a listener keeps it, and its death does not reach onDied here.
            if (client.getBinderDeathListener() == null) {
                client.setBinderDeathListener(this);
            } else {
                Log.e(CommuSvr.TAG, "addClient no death listener  =" + client.toString());
            }
            client.linkToDeath();
        }
    }


    /**
     * Matches by object identity, not equals, and removes and unlinks at most one entry.
     */
    public void removeClient(BaseSvr svr) {
        if (svr == null) {
            Log.e(CommuSvr.TAG, "client is null");
            return;
        }
        synchronized (mLock) {
            for (int i = mClients.size() - 1; i >= 0; --i) {
                if (svr == mClients.get(i)) {
                    Log.e(CommuSvr.TAG, "find and remove client " + svr.toString());
                    mClients.remove(i);
                    svr.unlinkToDeath();
                    break;
                }
            }
        }
    }

    /**
     * Scans from the end and removes the first entry whose id matches, unlinking it; returns that
     * client, or null for an empty id or no match.
     */
    public BaseSvr removeClient(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.e(CommuSvr.TAG, "clientId is null");
            return null;
        }
        synchronized (mLock) {
            for (int i = mClients.size() - 1; i >= 0; --i) {
                BaseSvr client = mClients.get(i);
                String clientId = client.getClientId();
                if (!TextUtils.equals(id, clientId)) {
                    continue;
                }
                mClients.remove(i);
                client.unlinkToDeath();
                Log.e(CommuSvr.TAG, "find and remove client " + client.toString());
                return client;
            }
        }
        return null;
    }

    /**
     * Same matching as removeClient(String) but nothing is removed; logs and returns null when
     * there is no match.
     */
    public BaseSvr getClient(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.e(CommuSvr.TAG, "clientId is null");
            return null;
        }
        synchronized (mLock) {
            for (int i = mClients.size() - 1; i >= 0; --i) {
                BaseSvr client = mClients.get(i);
                String clientId = client.getClientId();
                if (!TextUtils.equals(id, clientId)) {
                    continue;
                }
                return client;
            }
        }
        Log.e(CommuSvr.TAG, "no find clientId =  " + id);
        return null;
    }

    /**
     * Returns the live list that the methods here change under mLock; getClientLock exposes that
     * lock for callers that iterate it.
     */
    public List<BaseSvr> getClientList() {
        return mClients;
    }

    public Object getClientLock() {
        return mLock;
    }
}
