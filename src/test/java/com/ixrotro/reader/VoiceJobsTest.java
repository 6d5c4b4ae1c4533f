package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.duer.botsdk.BotIdentity;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.IBotMessageListener;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.botsdk.BotMessageListener;
import com.ixrotro.reader.botsdk.BotRegisterListener;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 30 on BAIDU (3003): the platform's intents reach the screens through BotMessageListener, the
 * listener EApplication registers with BotSdk on that channel. TMAIL's ASRClient is left out here
 * until its assistant-service stand-in exists.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    private static BotIntent intent(String name, String... slotValues) {
        BotIntent intent = new BotIntent();
        intent.name = name;
        for (String value : slotValues) {
            intent.slots.add(new BotIntent.Slot("slot", value));
        }
        return intent;
    }

    @Test
    public void baiduIntentsStartTheLoginStoreTheUserAndCloseTheApp() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("3003");
        MainActivity main = AppHost.startApp(null);
        IBotMessageListener bot = BotMessageListener.getInstance();
        List<String> links = BotSdk.getInstance().getLinksClicked();

        bot.onHandleIntent("token", new BotIdentity(), intent("all_login"), "");
        assertTrue(Consts.getIsNeedLogin());
        assertTrue(links.get(links.size() - 1), links.get(links.size() - 1).endsWith("/getVipInfo?channel_type=bot_child&from=wutong|show|yifang|ldpy"));

        // The platform answers with the Baidu user: stored, and the phone grant is asked for.
        bot.onHandleIntent("token", new BotIdentity(), intent("user_info"), "{\"userInfo\":{\"userId\":\"bd-77\",\"isVip\":0}}");
        assertEquals("bd-77", Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId());
        assertFalse(EfunboxUtil.checkIsVip());
        assertEquals(BotRegisterListener.mockGrantPhoneNumberUrl(), links.get(links.size() - 1));

        // A purchase report clears the login flag: the next user_info only re-arms it.
        BotSdk.getInstance().getAccountChargeMsgListener().onBuyStatusUpdated("ERROR", "p", "b", "s", "m", "t");
        assertFalse(Consts.getIsNeedLogin());
        int sent = links.size();
        bot.onHandleIntent("token", new BotIdentity(), intent("user_info"), "{\"userInfo\":{\"userId\":\"bd-77\",\"isVip\":0}}");
        assertTrue(Consts.getIsNeedLogin());
        assertEquals(sent, links.size());

        // A refused phone grant and any other intent log nobody in.
        bot.onHandleIntent("token", new BotIdentity(), intent("NotifyGrantStatus", "FAIL"), "");
        bot.onHandleIntent("token", new BotIdentity(), intent("play_next"), "");
        AppHost.settle(300);
        assertNull(Consts.getmConstsUserBean());
        assertNull(ShadowToast.getTextOfLatestToast());

        bot.onCloseRequested();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
