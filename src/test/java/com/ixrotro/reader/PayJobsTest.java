package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.PayActivity;
import com.ixrotro.reader.activity.TmailPayActivity;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import stubserver.StandInServer;

/**
 * Job 18, VIP pay through EfunboxUtil.userPay (the My tab's VIP badge) for the channel: LENOVO_PAD's
 * PayActivity until the stand-in marks the order paid, the efun QR route of the other PayActivity
 * channels (MISOUND here) left unpaid, BAIDU's bot link left unpaid, and TMAIL's TmailPayActivity
 * (with the assistant-service stand-in) handing its order to Genie pay, left unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PayJobsTest {

    @Test
    public void lenovoPadPaysThroughQrUntilPaid() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        PayActivity pay = openPay(main);

        LinearLayout rows = pay.findViewById(R.id.activity_pay_item_layouts);
        AppHost.waitFor("the products", () -> rows.getChildCount() == 3);
        assertEquals("年度会员", AppHost.text(rows.getChildAt(0), R.id.activity_pay_item_title));
        assertEquals("198.0", AppHost.text(rows.getChildAt(0), R.id.activity_pay_item_money));
        assertEquals("原价：360.0，现价：198.0元", AppHost.text(rows.getChildAt(0), R.id.activity_pay_item_content));
        // Opening the page picks the first product and orders it: /order/lianxiang gives the QR.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.activity_pay_item_check).getVisibility());
        AppHost.waitFor("the order", () -> server.latestOrderId("10002") != null);
        String orderId = server.latestOrderId("10002");
        ImageView qr = pay.findViewById(R.id.activity_pay_qrcode);
        AppHost.waitFor("the pay QR", () -> qr.getDrawable() != null);

        // Unpaid: the page keeps polling and stays, no order is listed, no VIP.
        View orders = myOrders(pay);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.popupwindow_myorder_noitem).getVisibility());
        orders.findViewById(R.id.popupwindow_myorder_back).performClick();
        // The page must still be open after this long wait while the order is unpaid; only a paid
        // order may let it finish.
        AppHost.settle(3500);
        assertFalse(pay.isFinishing());
        assertFalse(Consts.isIsYFVip());

        // The page's next poll sees the paid state, so the wait below ends only when that poll
        // closes the page.
        server.markOrderPaid(orderId);
        AppHost.waitFor("the paid poll", pay::isFinishing);
        assertTrue(ShadowToast.showedToast("支付成功"));

        // Back on the home screen the My tab, shown anew, asks /auth: VIP with its expiry.
        main.findViewById(R.id.main_left_tab_layout_recommend).performClick();
        AppHost.settle(300);
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.waitFor("VIP from /auth", () -> Consts.isIsYFVip()
                && main.findViewById(R.id.fragment_main_user_vip_date) != null
                && main.findViewById(R.id.fragment_main_user_vip_date).getVisibility() == View.VISIBLE);
        assertTrue(AppHost.text(main.findViewById(android.R.id.content), R.id.fragment_main_user_vip_date).startsWith("到期："));

        PayActivity again = openPay(main);
        View list = myOrders(again);
        RecyclerView paid = list.findViewById(R.id.popupwindow_myorder_recyclerview);
        // The unpaid order was not listed earlier, so this single row is the order paid above.
        AppHost.waitFor("the paid order", () -> paid.getChildCount() == 1);
        assertTrue(((TextView) paid.getChildAt(0).findViewById(R.id.popupwindow_myorder_status)).getText().toString().equals("支付成功"));
        list.findViewById(R.id.popupwindow_myorder_back).performClick();
        again.findViewById(R.id.activity_pay_back).performClick();
        // The short settle lets the back click's finish run before the test ends.
        AppHost.settle(100);
    }

    @Test
    public void misoundTakesTheEfunQrRouteAndStaysUnpaid() throws Exception {
        StandInServer server = AppHost.server();
        Consts.setUmengChannel("2016");
        AppHost.bindDevice("10004");
        MainActivity main = AppHost.startApp(null);
        PayActivity pay = openPay(main);

        // POST /order, then the QR for that pending order from /pay/efun/qrCode.
        AppHost.waitFor("the order", () -> server.latestOrderId("10004") != null);
        ImageView qr = pay.findViewById(R.id.activity_pay_qrcode);
        AppHost.waitFor("the pay QR", () -> qr.getDrawable() != null);
        AppHost.settle(3500);
        assertFalse(pay.isFinishing());
        // Every key is swallowed; only the on-screen back leaves.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.activity_pay_back).performClick();
        AppHost.settle(100);
        assertTrue(pay.isFinishing());

        assertStillNoVip(main);
    }

    @Test
    public void baiduSendsTheBotPayLinkAndStaysUnpaid() throws Exception {
        StandInServer server = AppHost.server();
        Consts.setUmengChannel("3003");
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        Consts.setIsNeedLogin(false);   // a static an earlier test in this JVM may have left set
        vipBadge(main).performClick();
        AppHost.settle(300);

        // No pay page: the bot's buy link goes to the platform, which never answers here.
        assertTrue(Consts.getIsNeedLogin());
        // The badge click started no activity, so no pay page exists on this channel.
        assertNull(AppHost.nextStarted());
        // No order was created either, so nothing could later become paid.
        assertNull(server.latestOrderId("10002"));
        assertFalse(EfunboxUtil.checkIsVip());
    }

    @Test
    public void tmailSendsTheGenieOrderToGeniePayAndStaysUnpaid() throws Exception {
        StandInServer server = AppHost.server();
        Consts.setUmengChannel("3002");
        AppHost.startAssistant();
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        vipBadge(main).performClick();
        TmailPayActivity pay = AppHost.launch(AppHost.started(TmailPayActivity.class));
        LinearLayout cards = pay.findViewById(R.id.activity_pay_tmail_item_layouts);
        AppHost.waitFor("the products", () -> cards.getChildCount() == 3);
        // Card 1 is the one clicked below, so its title and price are checked first.
        assertEquals("季度会员", AppHost.text(cards.getChildAt(1), R.id.activity_pay_tmail_item_title));
        assertEquals("68.0", AppHost.text(cards.getChildAt(1), R.id.activity_pay_tmail_item_money));
        // Unlike PayActivity, this page creates no order when it opens; the order only appears
        // once a card is clicked.
        assertNull(server.latestOrderId("10002"));

        // POST /order/genie, its data to Genie pay: a genie:// VIEW that nothing on this host handles.
        cards.getChildAt(1).performClick();
        Intent genie = AppHost.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, genie.getAction());
        assertEquals("genie://com.alibaba.ailabs.genie.commonpay/qrcode", genie.getDataString());
        assertNull(pay.getPackageManager().resolveActivity(genie, 0));
        String orderId = server.latestOrderId("10002");
        // The "data" extra is JSON whose "content" field is itself a JSON string. Its outOrderId
        // must equal the order the page just created, which ties the Genie request to the POST
        // /order/genie.
        assertEquals(orderId, new JSONObject(new JSONObject(genie.getStringExtra("data")).getString("content")).getString("outOrderId"));

        // Genie pay's answer, even one that says paid, is only logged: the page stays, and /auth
        // (the stand-in's order is still unpaid) gives no VIP.
        shadowOf(pay).receiveResult(genie, Activity.RESULT_OK, new Intent().putExtra("isPaySuccess", true));
        AppHost.settle(300);
        assertFalse(ShadowToast.showedToast("支付成功"));
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.activity_pay_back).performClick();
        assertStillNoVip(main);
        AppHost.pauseAll();
    }

    /** The My tab, shown anew, asks /auth: still no VIP. */
    private static void assertStillNoVip(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_left_tab_layout_recommend).performClick();
        AppHost.settle(300);
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.settle(1000);
        // The VIP flag and the hidden expiry line must agree. Both come from the fresh /auth.
        assertFalse(Consts.isIsYFVip());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_user_vip_date).getVisibility());
    }

    private static View vipBadge(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        // The badge is only found once the My tab's view is in the hierarchy, so the click waits
        // for it rather than getting null.
        AppHost.waitFor("the My tab", () -> main.findViewById(R.id.fragment_main_user_vip) != null);
        AppHost.settle(300);
        return main.findViewById(R.id.fragment_main_user_vip);
    }

    private static PayActivity openPay(MainActivity main) throws Exception {
        vipBadge(main).performClick();
        // The badge click only records the start intent; launch builds the activity from it so the
        // test can drive it.
        return AppHost.launch(AppHost.started(PayActivity.class));
    }

    private static View myOrders(Activity pay) throws InterruptedException {
        pay.findViewById(R.id.activity_pay_tomyorder).performClick();
        // This is the popup the click just opened. It must be showing before its content view is
        // read.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        View v = w.getContentView();
        // The /order answer ends in one of two states: an empty list shows the no-item view, and a
        // non-empty one gets an adapter. Waiting for either keeps callers from reading the popup
        // too early.
        AppHost.waitFor("/order", () -> v.findViewById(R.id.popupwindow_myorder_noitem).getVisibility() == View.VISIBLE
                || ((RecyclerView) v.findViewById(R.id.popupwindow_myorder_recyclerview)).getAdapter() != null);
        return v;
    }
}
