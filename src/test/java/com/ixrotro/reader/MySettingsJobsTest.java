package com.ixrotro.reader;

import static com.ixrotro.reader.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.activity.UserInfoSettingActivity;
import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StandInServer;

/**
 * Job 27, the user settings screen reached from the My tab's profile block: the profile from
 * /user/my and its edits (PUT /user), the agreement links, the rows each channel shows (LENOVO_PAD,
 * YIFANG, MISOUND, TMAIL with the assistant-service stand-in), bind WeChat, the 5-second long
 * press on the avatar and logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MySettingsJobsTest {

    /** LENOVO_PAD: load, edit nickname, gender and grade (each reply replaces the bean), the two links. */
    @Test
    public void profileLoadsAndEditsAreSaved() throws Exception {
        AppHost.server();
        UserInfoSettingActivity settings = openSettings("10003");
        EditText nick = settings.findViewById(R.id.activity_userinfo_setting_nickname);
        // Before any edit, the grade label shows 一年级, as sent by /user/my for 10003.
        assertEquals("一年级", text(settings, R.id.activity_userinfo_setting_grade));
        // LENOVO_PAD rows: no phone, no WeChat, no cancellation; logout shown until toggled off.
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_bindphonenum_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_bindwechat_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_cancellation_layout));
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_loginout_layout));
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_switchuser_layout));

        // Focus is gained and then lost around the edit, and the save is awaited only after the
        // field loses focus.
        nick.requestFocus();
        nick.setText("小乐");
        nick.clearFocus();
        AppHost.waitFor("the new nickname saved", () -> "小乐".equals(me("10003").get("nickName").getAsString()));
        AppHost.waitFor("the reply's bean", () -> "小乐".equals(Consts.getmConstsUserBean().getNickName()));

        settings.findViewById(R.id.activity_userinfo_setting_gender_female).performClick();
        AppHost.waitFor("gender saved", () -> "0".equals(me("10003").get("gender").getAsString()));

        settings.findViewById(R.id.activity_userinfo_setting_grade).performClick();
        // The latest popup window is the grade picker opened by the tap just before.
        View grades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        grades.findViewById(R.id.popupwindow_select_grade_two).performClick();
        grades.findViewById(R.id.popupwindow_select_ok).performClick();
        // The label follows the reply, not the tap, so this wait also covers the PUT round trip.
        AppHost.waitFor("grade shown from the reply", () -> "二年级".equals(text(settings, R.id.activity_userinfo_setting_grade)));
        assertEquals("PRIMARY_SECOND_GRADE", me("10003").get("grade").getAsString());
        assertEquals("PRIMARY_SECOND_GRADE", Consts.getmConstsUserBean().getGrade());
        // The grade reply replaced the bean, and the nickname edited earlier is still in it.
        assertEquals("小乐", Consts.getmConstsUserBean().getNickName());

        settings.findViewById(R.id.activity_userinfo_setting_privservices_layout).performClick();
        Intent privacy = AppHost.awaitStarted();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(Consts.getPrivServiceUrl(), privacy.getStringExtra("loadUrl"));
        settings.findViewById(R.id.activity_userinfo_setting_services_layout).performClick();
        assertEquals(Consts.getAgreementServicesUrl(), AppHost.awaitStarted().getStringExtra("loadUrl"));
    }

    /** LENOVO_PAD: a short press on the avatar shows the student number, the 5 s long press hides and shows the logout row, a cancelled press does not; logout goes back to not logged in. */
    @Test
    public void longPressTogglesLogoutAndLogoutRestartsLoggedOut() throws Exception {
        AppHost.server();
        UserInfoSettingActivity settings = openSettings("10003");
        View avatar = settings.findViewById(R.id.activity_userinfo_setting_userhead);

        // 4 s stays under the 5 s long press, so this counts as a short press. It shows the
        // student number and leaves the row alone.
        press(avatar, 4_000);
        assertEquals("学号：2010003", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_loginout_layout));
        // A press the system cancels (no release) gives no long press however long it waits.
        long down = SystemClock.uptimeMillis();
        avatar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        avatar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // Idling past 5 s after the cancel shows that no long-press callback was left pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_100));
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_loginout_layout));
        // 5.1 s passes the 5 s threshold with a 100 ms margin, so the row is hidden.
        press(avatar, 5_100);
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_loginout_layout));
        // The hidden state is also stored, as "0" under "loginVisibility".
        assertEquals("0", MMKVUtil.getInstance().decodeString("loginVisibility"));
        // A second long press shows the row again.
        press(avatar, 5_100);
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_loginout_layout));

        settings.findViewById(R.id.activity_userinfo_setting_loginout_layout).performClick();
        // Gives the confirm popup time to show before the latest popup window is read.
        AppHost.settle(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupwindow_exit_login_ok).performClick();
        assertEquals("退出账号", ShadowToast.getTextOfLatestToast());
        Intent restart = AppHost.awaitStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries no defaultIndex, so Splash opens with its usual first tab.
        assertFalse(restart.hasExtra("defaultIndex"));
        assertEquals(Consts.getDefaultUid(), Consts.getUID());
        assertNull(Consts.getmConstsUserBean());
        assertFalse(Consts.isIsYFVip());
        assertTrue(settings.isFinishing());
        assertEquals("300", AppHost.api("GET", "/user/isLogin?deviceCode=" + DeviceUuidFactory.getUuid(), "test", null).get("code").getAsString());
    }

    /** YIFANG: logout and the WeChat row shown; bind WeChat shows the QR, then the WeChat name once bound. */
    @Test
    public void yifangBindsWeChat() throws Exception {
        StandInServer server = AppHost.server();
        // 3006 is set before openSettings, so the rows are laid out for that channel.
        Consts.setUmengChannel("3006");
        UserInfoSettingActivity settings = openSettings("10003");
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_loginout_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_cancellation_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_bindphonenum_layout));
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_bindwechat_layout));

        settings.findViewById(R.id.activity_userinfo_setting_bindwechat_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ImageView qr = popup.findViewById(R.id.popupwindow_bind_wechat_image);
        AppHost.waitFor("the bind QR", () -> qr.getDrawable() != null);
        server.bindWeChat("10003", "wx-open-10003", "乐乐妈妈");
        AppHost.waitFor("the WeChat name", () -> "微信昵称：乐乐妈妈".equals(AppHost.text(popup, R.id.popupwindow_bind_wechat_name)));
    }

    /** MISOUND: the bind-phone row instead of WeChat and switch user; a bound user sees the number. */
    @Test
    public void misoundShowsTheBoundPhone() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("2016");
        UserInfoSettingActivity settings = openSettings("10003");
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_bindphonenum_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_bindwechat_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_switchuser_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_cancellation_layout));

        settings.findViewById(R.id.activity_userinfo_setting_bindphonenum_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("手机号码 ：13800000003", AppHost.text(popup, R.id.popupwindow_mi_sound_show_bind_phoneNum_layout_phoneNum));
    }

    /** TMAIL (3002): no switch user, WeChat, phone or cancellation row; logout shown as the stored toggle says. */
    @Test
    public void tmailHidesSwitchUserWeChatAndPhone() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("3002");
        AppHost.startAssistant();
        UserInfoSettingActivity settings = openSettings("10003");
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_switchuser_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_bindwechat_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_bindphonenum_layout));
        assertEquals(View.GONE, row(settings, R.id.activity_userinfo_setting_cancellation_layout));
        assertEquals(View.VISIBLE, row(settings, R.id.activity_userinfo_setting_loginout_layout));
    }

    // ---- helpers ----

    /** Logged in as uid (an earlier login on this device): the My tab, then its profile block. */
    private static UserInfoSettingActivity openSettings(String uid) throws Exception {
        // Binding the device plays the part of an earlier login, so the app starts logged in as
        // uid.
        AppHost.bindDevice(uid);
        MainActivity main = AppHost.startApp(null);
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        // The My fragment is inflated after the tap, so its layout can be null for a while.
        AppHost.waitFor("the My tab", () -> main.findViewById(R.id.fragment_main_user_layout) != null);
        main.findViewById(R.id.fragment_main_user_layout).performClick();
        UserInfoSettingActivity settings = AppHost.launch(AppHost.awaitStarted());
        // /user/my answers later than the screen opens, so an empty nickname means the profile has
        // not arrived yet.
        AppHost.waitFor("the profile", () -> !text(settings, R.id.activity_userinfo_setting_nickname).isEmpty());
        assertEquals("乐乐", text(settings, R.id.activity_userinfo_setting_nickname));
        return settings;
    }

    /** Holds a finger on the view for the given time, then lifts it. */
    private static void press(View view, long millis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling the main looper moves the clock forward, so a long-press callback posted on
        // ACTION_DOWN runs before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The release keeps the same down time and takes the current time as event time, so the
        // press lasts the full span.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets the click or long-press handling and its toast finish before the caller asserts.
        AppHost.settle(50);
    }

    private static int row(Activity activity, int id) {
        // Reads the visibility of the view with this id. A missing view throws instead of counting
        // as hidden.
        return activity.findViewById(id).getVisibility();
    }

    /** The user as the stand-in holds it (/user/my). */
    private static JsonObject me(String uid) {
        return AppHost.api("GET", "/user/my", uid, null).getAsJsonObject("data").getAsJsonObject("user");
    }
}
