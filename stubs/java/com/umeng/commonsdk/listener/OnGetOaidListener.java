// Stand-in for the Umeng analytics SDK (com.umeng), an outside service not rebuilt here; not the
// real one. Accepts every call (null app key and channel included) and does nothing.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {

    void onGetOaid(String oaid);
}
