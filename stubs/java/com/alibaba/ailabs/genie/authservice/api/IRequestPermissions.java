// Stand-in for the Tmall Genie host sign-in service (com.alibaba.genie.waft /
// com.alibaba.ailabs.genie.authservice), an outside service not rebuilt here; not the real one.
package com.alibaba.ailabs.genie.authservice.api;

public interface IRequestPermissions {

    void requestPermissions(AuthProtocolParameters parameters, IRequestPermissionListener listener);
}
