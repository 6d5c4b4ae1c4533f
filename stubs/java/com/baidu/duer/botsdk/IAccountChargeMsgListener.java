// Stand-in for the Baidu DuerOS bot / member SDK (com.baidu.duer), an outside service not rebuilt
// here; not the real one. It keeps the listeners it is given and never calls them by itself, so
// the Baidu user stays logged out and not VIP unless a test calls a kept listener.
package com.baidu.duer.botsdk;

import com.baidu.duer.bot.directive.payload.AmountInfo;

public interface IAccountChargeMsgListener {

    void onLinkAccountSucceed(String arg1, String arg2);

    void onChargeStatusUpdated(String chargeStatus, AmountInfo amount1, AmountInfo amount2, long arg4,
                               String arg5, String arg6, String arg7);

    void onBuyStatusUpdated(String purchaseResult, String arg2, String arg3, String arg4, String arg5,
                            String arg6);
}
