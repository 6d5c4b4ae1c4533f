// Stand-in for the Baidu DuerOS bot / member SDK (com.baidu.duer), an outside service not rebuilt
// here; not the real one. It keeps the listeners it is given and never calls them by itself, so
// the Baidu user stays logged out and not VIP unless a test calls a kept listener.
package com.baidu.duer.botsdk;

import android.content.Context;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;

import java.util.ArrayList;
import java.util.List;

public class BotSdk {

    private static final BotSdk INSTANCE = new BotSdk();

    private IBotMessageListener botMessageListener;
    private IAccountChargeMsgListener accountChargeMsgListener;
    private final List<String> linksClicked = new ArrayList<>();

    private BotSdk() {
    }

    public static BotSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** Keeps the listener; the ids and signatures go nowhere. */
    public void register(IBotMessageListener listener, String botId, String accountId1, String sign1,
                         String accountId2, String sign2) {
        this.botMessageListener = listener;
    }

    /** Keeps the listener (null clears it). */
    public void setAccountAndChargeListener(IAccountChargeMsgListener listener) {
        this.accountChargeMsgListener = listener;
    }

    /** Goes nowhere: no platform answers. Its url is kept for a test to read. */
    public void uploadLinkClickedEvent(LinkClickedEventPayload payload) {
        linksClicked.add(payload.url);
    }

    /** The urls of every link event uploaded so far, oldest first. */
    public List<String> getLinksClicked() {
        return linksClicked;
    }

    /** The listener given to register, for a test to call. */
    public IBotMessageListener getBotMessageListener() {
        return botMessageListener;
    }

    /** The listener last given to setAccountAndChargeListener, for a test to call. */
    public IAccountChargeMsgListener getAccountChargeMsgListener() {
        return accountChargeMsgListener;
    }
}
