// Stand-in for the Xiaomi TV billing SDK (com.xiaomi.mitv), an outside service not rebuilt here;
// not the real one. No pay link can be made, so the user stays unpaid.
package com.xiaomi.mitv.client;

import com.xiaomi.mitv.entity.OrderInfoParam;
import com.xiaomi.mitv.exception.MitvCommonException;

import java.io.UnsupportedEncodingException;

public class MitvClient {

    /** Always throws: the billing service is not reachable from here. */
    public static String createShortkey(OrderInfoParam param, int arg1, int arg2, boolean arg3)
            throws MitvCommonException, UnsupportedEncodingException {
        throw new MitvCommonException("Xiaomi TV billing is not available (stand-in)");
    }
}
