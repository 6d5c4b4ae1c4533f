package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrotro.reader.activity.LoginAlertActivity;
import com.ixrotro.reader.activity.LoginQRAlertActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.ThroughUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Jobs 4 and 19: grade choice and login-gift popup at first launch, and each channel's login route (TMAIL through the assistant-service stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LoginJobsTest {

    /**
     * Job 4 then job 19 (phone tab): the grade picked at first launch is stored, the gift popup leads
     * to login, an empty number and a wrong code are refused, the SMS code logs in with that grade.
     */
    @Test
    public void gradeChoiceThenGiftThenPhoneLogin() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.startApp(null);
        // The grade popup comes first. The gift popup is only looked for once the grade is
        // confirmed.
        View grade = popup("the grade popup", R.id.popupwindow_select_ok);
        grade.findViewById(R.id.popupwindow_select_grade_three).performClick();
        grade.findViewById(R.id.popupwindow_select_ok).performClick();
        // The grade is stored before any login. The login at the end has to carry this same grade
        // into the user bean.
        assertEquals("PRIMARY_THREE_GRADE", MMKVUtil.getInstance().decodeString("user_grade"));
        popup("the gift popup", R.id.popupwindow_registration_events_img)
                .findViewById(R.id.popupwindow_registration_events_img).performClick();

        // Tapping the gift image records an intent for the login screen, and launch turns that
        // intent into the running screen.
        LoginQRAlertActivity login = AppHost.launch(AppHost.awaitStarted());
        login.findViewById(R.id.activity_loginalert_getvercode).performClick();
        // An empty number is refused before any request goes out, so the toast can be read at once
        // without waiting.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        AppHost.settle(2100); // each button takes one tap per 2 s
        String phone = "13912345678";
        ((EditText) login.findViewById(R.id.activity_loginalert_userphone_edit)).setText(phone);
        login.findViewById(R.id.activity_loginalert_getvercode).performClick();
        TextView countdown = login.findViewById(R.id.activity_loginalert_getvercode_text);
        AppHost.waitFor("the countdown", () -> countdown.getText().toString().matches("\\d+"));

        EditText code = login.findViewById(R.id.activity_loginalert_getvercode_edit);
        // Picks a six-digit code that surely differs from the issued one: 000000, or 111111 when
        // 000000 is the real code.
        code.setText("000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        login.findViewById(R.id.activity_loginalert_login).performClick();
        // String.valueOf turns a missing toast into "null", which never matches, so the wait goes
        // on instead of throwing.
        AppHost.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册失败"));
        // A refused code leaves the screen open for a second try.
        assertFalse(login.isFinishing());
        // The same 2 s tap guard applies, so without this wait the second login tap would be
        // dropped.
        AppHost.settle(2100);
        code.setText(server.smsCode(phone));
        login.findViewById(R.id.activity_loginalert_login).performClick();
        AppHost.waitFor("the login, /auth and close", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // "test" is the uid while logged out, so a different uid shows a real login took place.
        assertNotEquals("test", Consts.getUID());
        assertEquals(phone, Consts.getmConstsUserBean().getMobile());
        assertEquals("PRIMARY_THREE_GRADE", Consts.getmConstsUserBean().getGrade());
        assertFalse(Consts.isIsYFVip());
    }

    /** Job 19 (QR tab): /user/isLogin is polled (300) until the QR is confirmed, then /loginLog and /auth. */
    @Test
    public void qrLoginPollsUntilConfirmed() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = AppHost.startApp(null);
        closeFirstLaunchPopups();
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        LoginQRAlertActivity login = AppHost.launch(AppHost.awaitStarted());
        login.findViewById(R.id.activity_loginalertqr_qrcode).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_loginalertqr_qrcode_layout).getVisibility());
        // For 2.5 s every poll finds no confirmation. The screen must stay open and the uid must
        // not change during that time.
        AppHost.settle(2500);
        assertFalse("still polling", login.isFinishing());
        assertEquals("test", Consts.getUID());

        // Only now is the QR confirmed for 10004, and the next poll sees it.
        AppHost.confirmQr("10004");
        AppHost.waitFor("the login, /auth and close", login::isFinishing);
        assertEquals("10004", Consts.getUID());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜签到成功"));
    }

    /** Job 19 (QR tab): the screen closed while its QR request is out; the late reply starts no poll. */
    @Test
    public void qrScreenClosedBeforeItsQrArrives() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        closeFirstLaunchPopups();
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        // open returns the controller rather than the activity, so the lifecycle can be driven to
        // destroy by hand.
        ActivityController<LoginQRAlertActivity> login = AppHost.open(AppHost.awaitStarted());
        login.get().findViewById(R.id.activity_loginalertqr_qrcode).performClick();
        // Closing right after the QR tap means the QR reply is still out when the screen goes.
        login.get().findViewById(R.id.activity_loginalert_close).performClick();
        login.pause().stop().destroy();
        // This gives the late reply time to land. The uid staying "test" shows that no poll ran
        // and logged in.
        AppHost.settle(1500);
        assertEquals("test", Consts.getUID());
    }

    /** Job 19 on MISOUND (2016): the My tab opens the QR popup, which polls and closes on login. */
    @Test
    public void miSoundLogsInThroughItsQrPopup() throws Exception {
        StandInServer server = AppHost.server();
        // The channel is set before startApp, so the app takes the 2016 routes from its first
        // screen.
        Consts.setUmengChannel("2016");
        MainActivity main = AppHost.startApp(null);
        closeFirstLaunchPopups();
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        View qr = popup("the QR popup", R.id.popupwindow_mi_sound_qrcode_login_layout);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.popupwindow_mi_sound_qrcode_login_layout).getVisibility());
        // Null means no activity was started, so the login happens inside the popup alone.
        assertNull("no login screen", AppHost.nextStarted());
        AppHost.confirmQr("10002");
        AppHost.waitFor("the popup to close", () -> AppHost.popup() == null);
        assertEquals("10002", Consts.getUID());
    }

    /**
     * Job 1 and 19 on BAIDU (3003): Splash routes from the "url" extra without /auth, and a login
     * gate only asks the bot stand-in, so the user stays logged out.
     */
    @Test
    public void baiduRoutesByUrlExtraAndStaysLoggedOut() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("3003");
        // The url extra carries eventPosition=1, which the through bean must report after Splash.
        Intent link = new Intent().putExtra("url", "ixrotroreader://open?type=typeD&eventPosition=1");
        // Splash is built directly so the url extra reaches it. startApp would not pass it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        splash.findViewById(R.id.activity_splash_agreement_ok).performClick();
        Intent home = AppHost.awaitStarted();
        assertEquals("1", ThroughUtil.mThroughTypeBean.getEventPosition());
        MainActivity main = AppHost.launch(home);
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        // -1 means no tab is checked yet, and tapping My before the tab bar is ready would test
        // nothing.
        AppHost.waitFor("the tab bar", () -> tabs.getCheckedRadioButtonId() != -1);
        closeFirstLaunchPopups();
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.settle(500);
        assertNull("no login screen", AppHost.nextStarted());
        assertEquals("test", Consts.getUID());
        // Tapping My leaves the event tab checked, because the gate neither logs in nor switches
        // tabs.
        assertEquals(R.id.main_left_tab_layout_event, tabs.getCheckedRadioButtonId());
    }

    /**
     * Job 19 on TMAIL (3002): no Genie auth module, so the My tab's login gate opens LoginAlertActivity;
     * its two links open their own addresses; the login is refused until the consent box is ticked,
     * then the SMS code logs in and /auth closes the screen.
     */
    @Test
    public void tmailFallsBackToLoginAlertAndLogsInByPhone() throws Exception {
        StandInServer server = AppHost.server();
        Consts.setUmengChannel("3002");
        AppHost.startAssistant();
        MainActivity main = AppHost.startApp(null);
        closeFirstLaunchPopups();
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        Intent open = AppHost.awaitStarted();
        assertEquals(LoginAlertActivity.class.getName(), open.getComponent().getClassName());
        LoginAlertActivity login = AppHost.launch(open);

        TextView terms = login.findViewById(R.id.activity_loginalert_services_text);
        Spanned text = (Spanned) terms.getText();
        // The spans are used in text order: the first is the privacy link and the second is the
        // agreement link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // A ClickableSpan is not reached through performClick on the TextView, so each one is
        // invoked directly.
        links[0].onClick(terms);
        Intent privacy = AppHost.awaitStarted();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(Consts.getPrivServiceUrl(), privacy.getStringExtra("loadUrl"));
        links[1].onClick(terms);
        assertEquals(Consts.getAgreementServicesUrl(), AppHost.awaitStarted().getStringExtra("loadUrl"));

        String phone = "13912345670";
        ((EditText) login.findViewById(R.id.activity_loginalert_userphone_edit)).setText(phone);
        login.findViewById(R.id.activity_loginalert_getvercode).performClick();
        AppHost.waitFor("the code", () -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.activity_loginalert_getvercode_edit)).setText(server.smsCode(phone));
        login.findViewById(R.id.activity_loginalert_login).performClick();
        // The unticked box refuses the login before any request goes out, even with a valid code
        // entered.
        assertEquals("请勾选用户隐私政策和服务协议", ShadowToast.getTextOfLatestToast());
        AppHost.settle(2100); // one tap per 2 s
        ((CheckBox) login.findViewById(R.id.activity_loginalert_checkbox)).setChecked(true);
        login.findViewById(R.id.activity_loginalert_login).performClick();
        AppHost.waitFor("the login, /auth and close", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, Consts.getmConstsUserBean().getMobile());
        // The logged-out uid is compared through getDefaultUid rather than a literal.
        assertNotEquals(Consts.getDefaultUid(), Consts.getUID());
        assertFalse(Consts.isIsYFVip());
    }

    /** What a user does with the first-launch popups: picks the offered grade, closes the gift offer. */
    private static void closeFirstLaunchPopups() throws InterruptedException {
        // OK accepts whatever grade the popup offers, without a pick.
        popup("the grade popup", R.id.popupwindow_select_ok).findViewById(R.id.popupwindow_select_ok).performClick();
        View gift = popup("the gift popup", R.id.popupwindow_registration_events_close);
        gift.findViewById(R.id.popupwindow_registration_events_close).performClick();
        // Lets the closed gift popup dismiss before the caller taps the tab bar.
        AppHost.settle(100);
    }

    /** Waits for the showing popup that holds the view with this id. */
    private static View popup(String what, int id) throws InterruptedException {
        View[] found = new View[1];
        // The one-slot array lets the lambda hand back what it found. It is reassigned on each
        // poll, so the popup returned is the one that matched.
        AppHost.waitFor(what, () -> (found[0] = AppHost.popup()) != null && found[0].findViewById(id) != null);
        return found[0];
    }
}
