// Stand-in for the Tmall Genie host sign-in service (com.alibaba.genie.waft /
// com.alibaba.ailabs.genie.authservice), an outside service not rebuilt here; not the real one.
package com.alibaba.genie.waft.gcs.rpc;

public class GenieServiceLoader {

    /** Always null: this device has no host service module (the app then uses its own login). */
    public static <T> T load(Class<T> serviceClass) {
        return null;
    }
}
