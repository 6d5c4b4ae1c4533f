package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.duer.botsdk.BotIdentity;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.IBotMessageListener;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.botsdk.BotMessageListener;
import com.ixrotro.reader.botsdk.BotRegisterListener;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubassistant.AssistantService;
import stubassistant.AsrServer;

/**
 * Job 30 on BAIDU (3003): the platform's intents reach the screens through BotMessageListener, the
 * listener EApplication registers with BotSdk on that channel. On TMAIL (3002) each screen's
 * ASRClient registers with the assistant-service stand-in, which calls it as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    /**
     * Each value becomes a slot named "slot", in the order given.
     */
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
        // The channel is set before the app starts, so the start takes the BAIDU path.
        Consts.setUmengChannel("3003");
        IBotMessageListener bot = BotMessageListener.getInstance();
        // Before any screen has registered, the platform's events have nobody to go to.
        bot.onHandleIntent("token", new BotIdentity(), intent("play_next"), "");
        bot.onClickLink("http://example.invalid/", new HashMap<>());
        bot.onHandleScreenNavigatorEvent(1);
        MainActivity main = AppHost.startApp(null);
        // The list is read again after each intent, so the checks rely on it growing as links are
        // clicked.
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
        // The link count before the second user_info. An equal count afterwards means no new grant
        // request was sent.
        int sent = links.size();
        bot.onHandleIntent("token", new BotIdentity(), intent("user_info"), "{\"userInfo\":{\"userId\":\"bd-77\",\"isVip\":0}}");
        assertTrue(Consts.getIsNeedLogin());
        assertEquals(sent, links.size());

        // A refused phone grant and any other intent log nobody in.
        bot.onHandleIntent("token", new BotIdentity(), intent("NotifyGrantStatus", "FAIL"), "");
        bot.onHandleIntent("token", new BotIdentity(), intent("play_next"), "");
        // Lets any background work from the intents finish before the test checks that no user was
        // stored and no toast was shown.
        AppHost.settle(300);
        assertNull(Consts.getmConstsUserBean());
        assertNull(ShadowToast.getTextOfLatestToast());

        bot.onCloseRequested();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * TMAIL: a screen's voice client registers on resume (status toast) and leaves on pause; a
     * recognised command is not handled (onNLUResult answers null), the media policy is 2, and the
     * service going away shows the failure toast.
     */
    @Test
    public void tmailScreensRegisterTheirVoiceClientButHandleNoCommand() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("3002");
        // The service must be running before the app, so that each screen can register on resume.
        AssistantService service = AppHost.startAssistant();
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        AppHost.waitFor("Main's client", () -> screens(service).contains(MainActivity.class.getName()));
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.waitFor("the My tab", () -> main.findViewById(R.id.fragment_main_user_redflower) != null);
        AppHost.settle(300);
        main.findViewById(R.id.fragment_main_user_redflower).performClick();
        Intent flowers = AppHost.awaitStarted();

        // Main, covered, leaves; the red-flower page registers and says so.
        ShadowToast.reset();
        AppHost.pause(main);
        AppHost.waitFor("Main's client gone", () -> !screens(service).contains(MainActivity.class.getName()));
        ActivityController<SafflowerActivity> page = Robolectric.buildActivity(SafflowerActivity.class, flowers).setup();
        // The foreground client is the last one registered that is enabled. The wait needs both
        // the page as that client and its toast.
        AppHost.waitFor("the page's client", () -> service.asr.foreground() != null
                && SafflowerActivity.class.getName().equals(service.asr.foreground().className)
                && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("语音服务注册成功"));
        assertTrue(service.asr.foreground().showUI);

        Bundle reply = service.asr.command("ReadBook", "/Next", "{}");
        // "h" false: the command was not handled.
        assertFalse(reply.getBoolean("h"));
        // Request 14 asks for the media policy.
        assertEquals(2, service.asr.ask(14).getInt("mp"));

        // The page is destroyed before Main resumes, so Main ends up as the only foreground
        // client.
        page.pause().stop().destroy();
        AppHost.resume(main);
        AppHost.waitFor("only Main's client again", () -> service.asr.foreground() != null
                && MainActivity.class.getName().equals(service.asr.foreground().className)
                && !screens(service).contains(SafflowerActivity.class.getName()));
        // Stopping the service makes every server binder die, which the app reports with the
        // failure toast.
        service.stop();
        AppHost.waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast().startsWith("语音服务注册失败"));
        AppHost.pauseAll();
    }

    /**
     * The class names of the registered clients, in the order they registered.
     */
    private static List<String> screens(AssistantService service) {
        List<String> names = new ArrayList<>();
        for (AsrServer.Client client : service.asr.clients()) {
            names.add(client.className);
        }
        return names;
    }
}
