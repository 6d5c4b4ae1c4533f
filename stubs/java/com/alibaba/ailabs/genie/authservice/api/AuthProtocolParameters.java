// Stand-in for the Tmall Genie host sign-in service (com.alibaba.genie.waft /
// com.alibaba.ailabs.genie.authservice), an outside service not rebuilt here; not the real one.
package com.alibaba.ailabs.genie.authservice.api;

import java.util.List;

/** Sign-in request (type, app secret, scopes); nothing here reads it. */
public class AuthProtocolParameters {

    public AuthProtocolParameters(String type, String appSecret, List<String> scopes) {
    }
}
