// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The binder one of its servers hands out: it answers through the server's own ICommu stub while
// the service runs, and dies with the service, telling whoever linked to its death.
package stubassistant;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.alibaba.ailabs.ipc.ICommu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ProcessBinder extends ICommu.Stub {
    private final ICommu mServer;
    private final List<DeathRecipient> mRecipients = new CopyOnWriteArrayList<>();
    private volatile boolean mAlive = true;

    ProcessBinder(ICommu server) {
        mServer = server;
    }

    @Override
    public int getVersion() throws RemoteException {
        check();
        return mServer.getVersion();
    }

    @Override
    public Bundle onCommu(int method, Bundle data) throws RemoteException {
        check();
        return mServer.onCommu(method, data);
    }

    private void check() throws RemoteException {
        if (!mAlive) {
            throw new DeadObjectException();
        }
    }

    @Override
    public boolean isBinderAlive() {
        return mAlive;
    }

    @Override
    public boolean pingBinder() {
        return mAlive;
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        // A recipient linked after death is dropped silently, whereas linking to a dead remote
        // Android binder throws DeadObjectException.
        if (mAlive) {
            mRecipients.add(recipient);
        }
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return mRecipients.remove(recipient);
    }

    /** The service's process is gone. */
    void die() {
        mAlive = false;
        for (DeathRecipient recipient : mRecipients) {
            recipient.binderDied();
        }
        mRecipients.clear();
    }
}
