package com.alibaba.ailabs.ipc;

import android.os.Bundle;

/**
 * The single generic channel between a client and a server: every call is a method code plus a
 * Bundle, answered by a Bundle.
 */
interface ICommu {
    int getVersion();

    Bundle onCommu(int method, in Bundle data);
}
