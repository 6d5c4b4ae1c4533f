// Stand-in for the Xiaomi TV billing SDK (com.xiaomi.mitv), an outside service not rebuilt here;
// not the real one. No pay link can be made, so the user stays unpaid.
package com.xiaomi.mitv.exception;

public class MitvCommonException extends Exception {

    public MitvCommonException(String message) {
        super(message);
    }
}
