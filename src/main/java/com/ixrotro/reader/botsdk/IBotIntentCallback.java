/*
 * Receives the intents, link clicks and navigator events that BotMessageListener forwards to the
 * newest registered callback.
 */
package com.ixrotro.reader.botsdk;

import com.baidu.duer.botsdk.BotIntent;

import java.util.HashMap;

public interface IBotIntentCallback {
    void handleIntent(BotIntent botIntent, String msg);
    void onClickLink(String url, HashMap<String, String> extraInfo);
    void onHandleScreenNavigatorEvent(int event);
}
