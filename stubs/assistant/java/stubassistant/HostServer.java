// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// Base of its named servers: the SDK's CommuSvr, reached through a binder that dies with the
// service, calling its clients back through the SDK's CommuClient.
package stubassistant;

import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.ICommu;
import com.alibaba.ailabs.ipc.remote.CommuClient;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

abstract class HostServer extends CommuSvr {
    final String name;
    final AssistantService service;

    HostServer(AssistantService service, String name) {
        super(service.context);
        this.name = name;
        this.service = service;
        mBinder = new ProcessBinder(ICommu.Stub.asInterface(mBinder));
    }

    void die() {
        ((ProcessBinder) mBinder).die();
    }

    /** A call on a client's callback binder; null when the client is gone. */
    Bundle callBack(IBinder client, int method, Bundle data) {
        return new CommuClient(service.context, client, null).callMethod(method, data);
    }

    /** The same call made later from the service's own thread, as its replies come. */
    void callBackLater(final IBinder client, final int method, final Bundle data) {
        service.calls.execute(new Runnable() {
            @Override
            public void run() {
                callBack(client, method, data);
            }
        });
    }
}
