package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.EventPayActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.RecordActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.cusview.ModelViewA;
import com.ixrotro.reader.cusview.ModelViewC;
import com.ixrotro.reader.cusview.ModelViewD;
import com.ixrotro.reader.cusview.ModelViewE;
import com.ixrotro.reader.jsinterfaces.WebActivityJsInterfaces;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.ThroughUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import stubserver.StandInServer;

/**
 * Jobs 15-17: the Event tab's templates and their taps, the deep-link scroll to an event, the
 * event web page with the efunboxJS bridge (called as the page calls it, on its own thread), and
 * the red-flower event package page the bridge opens; on TMAIL (with the assistant-service
 * stand-in) toTMailPay's Genie pay and the package page's Genie order or zero-price redemption.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class EventJobsTest {

    /**
     * The first card is a race template: its rule popup opens and closes, each of its two entries
     * has a ranking, and a tap on an entry itself opens recording for that entry's example.
     */
    @Test
    public void raceTemplateRuleRankAndEntry() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10003");
        ModelViewD race = (ModelViewD) card(events(AppHost.startApp(null)), 0);

        race.findViewById(R.id.model_view_d_rule).performClick();
        // popup() gives only the application's latest popup window, so it is read right after the
        // tap that opens it.
        PopupWindow rule = popup();
        assertTrue(rule.isShowing());
        rule.getContentView().findViewById(R.id.popupwindow_show_rule_back).performClick();
        assertFalse(rule.isShowing());

        GridLayout entries = race.findViewById(R.id.model_view_d_gridlayout);
        assertEquals(2, entries.getChildCount());
        // Entry 1's ranking holds this user's reading in second place: the "me" row shows it.
        View rank = openRank(entries.getChildAt(0));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.popupwindow_ranklist_myinfo_layout).getVisibility());
        assertEquals("我自己", AppHost.text(rank, R.id.popupwindow_show_ranklist_my_name));
        assertEquals("2", AppHost.text(rank, R.id.popupwindow_show_ranklist_my_num));
        assertEquals("85", AppHost.text(rank, R.id.popupwindow_show_ranklist_my_score));
        rank.findViewById(R.id.popupwindow_ranklist_back).performClick();
        // Entry 2's ranking has no reading of this user: no "me" row.
        rank = openRank(entries.getChildAt(1));
        assertEquals(View.GONE, rank.findViewById(R.id.popupwindow_ranklist_myinfo_layout).getVisibility());
        rank.findViewById(R.id.popupwindow_ranklist_back).performClick();

        // A tap on the entry, not on its ranking button, starts RecordActivity.
        entries.getChildAt(0).performClick();
        assertEquals("2001", AppHost.started(RecordActivity.class).getBundleExtra("params_bundle").getString("exampleId"));
    }

    @Test
    public void excellentAndRaceThreeTemplates() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10002");
        RecyclerView list = events(AppHost.startApp(null));

        // Card 1 is the excellent template; its course row opens recording and its top list opens
        // the reading full screen.
        ModelViewC excellent = (ModelViewC) card(list, 1);
        excellent.findViewById(R.id.cusview_model_view_c_course_layout).performClick();
        assertEquals("2001", AppHost.started(RecordActivity.class).getBundleExtra("params_bundle").getString("exampleId"));
        RecyclerView top = excellent.findViewById(R.id.model_view_c_recyclerview);
        // The ranking rows fill in after the card shows, so the test waits before tapping the
        // first row.
        AppHost.waitFor("the ranking rows", () -> top.getChildCount() > 0);
        top.getChildAt(0).performClick();
        Bundle video = AppHost.started(SmallFullVideoActivity.class).getBundleExtra("params_bundle");
        assertEquals("EventFragment", video.getString("intoPage"));
        // The index is the position of the tapped row in the top list.
        assertEquals("0", video.getString("index"));
        assertTrue(video.getString("dataJson").contains("3001"));
        // This template's rule button does nothing.
        excellent.findViewById(R.id.cusview_model_view_c_show_rule).performClick();
        // popupShowing() is null both when no popup was made and when the latest one is closed.
        assertNull(popupShowing());

        ModelViewE race3 = (ModelViewE) card(list, 2);
        race3.findViewById(R.id.cusview_model_view_e_enter_match).performClick();
        assertEquals("2003", AppHost.started(RecordActivity.class).getBundleExtra("params_bundle").getString("exampleId"));
        race3.findViewById(R.id.cusview_model_view_e_show_rule).performClick();
        PopupWindow rule = popup();
        assertTrue(rule.isShowing());
        rule.getContentView().findViewById(R.id.popupwindow_show_rule_back).performClick();
    }

    @Test
    public void deepLinkScrollsToBannerThatOpensTheWebPage() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10002");
        WebActivity web = AppHost.launch(bannerPage());
        // The page URL carries channel, uid and activity as query parameters; versionCode and the
        // screen size are only checked to be present.
        String url = shadowOf(webView(web)).getLastLoadedUrl();
        Uri loaded = Uri.parse(url);
        assertEquals("/h5/event-5005.html", loaded.getPath());
        assertEquals("3004", loaded.getQueryParameter("channelCode"));
        assertEquals("10002", loaded.getQueryParameter("uid"));
        assertEquals("5005", loaded.getQueryParameter("activityId"));
        assertNotNull(loaded.getQueryParameter("versionCode"));
        assertNotNull(loaded.getQueryParameter("width"));
        assertNotNull(loaded.getQueryParameter("height"));

        // The page with the bridge takes no http parts into an https page, and keeps only its own site.
        WebView view = webView(web);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The client is called as the WebView would call it; a foreign host leaves the last loaded
        // URL at the event page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/h5/page.html");
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Built from the loaded page's scheme and encoded authority, so a port in the page URL is
        // kept.
        String own = loaded.getScheme() + "://" + loaded.getEncodedAuthority() + "/h5/rule.html";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, own);
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void webPageBridge() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.bindDevice("10002");
        WebActivity web = AppHost.launch(bannerPage());
        WebView view = webView(web);
        WebActivityJsInterfaces js = (WebActivityJsInterfaces) shadowOf(view).getJavascriptInterface("efunboxJS");

        // An array lets the bridge thread hand back the result; the join in fromPage makes the
        // write visible here.
        String[] params = new String[1];
        fromPage(() -> params[0] = js.getParamsJson());
        JSONObject p = new JSONObject(params[0]);
        assertEquals("10002", p.getString("uid"));
        assertEquals("3004", p.getString("channelCode"));

        // Not TMAIL: the Tmall pay call is ignored.
        fromPage(() -> js.toTMailPay("{\"outOrderId\":\"1\"}"));
        AppHost.settle(200);
        // nextStarted() null means no activity was started by the ignored call.
        assertNull(AppHost.nextStarted());

        // The page creates its order on the backend, then asks the app for the pay QR.
        String orderId = pageCreatesOrder(p.getString("uid"), "7001");
        FrameLayout qr = web.findViewById(R.id.activity_web_qrcode_layout);
        fromPage(() -> js.efunboxQRPay("7001", orderId));
        AppHost.waitFor("the QR overlay", () -> qr.getVisibility() == View.VISIBLE);
        // Closing the overlay before the order is paid answers the page with 'false' and the order
        // status JSON, quoted inside the JavaScript string.
        web.findViewById(R.id.activity_web_close_qrlayout).performClick();
        AppHost.waitFor("the unpaid answer", () -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:TMailPayCallBack"));
        assertEquals("javascript:TMailPayCallBack('false',\"{\\\"status\\\":\\\"NOTPAY\\\"}\")", shadowOf(view).getLastLoadedUrl());

        fromPage(() -> js.efunboxQRPay("7001", orderId));
        AppHost.waitFor("the QR overlay", () -> qr.getVisibility() == View.VISIBLE);
        // The order is paid while the overlay is up, so the next close answers 'true'.
        server.markOrderPaid(orderId);
        AppHost.settle(2000);   // the close button takes one tap per 2 s
        web.findViewById(R.id.activity_web_close_qrlayout).performClick();
        AppHost.waitFor("the paid answer", () -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:TMailPayCallBack('true'"));

        fromPage(js::toPayActivity);
        assertNotNull(AppHost.started(EventPayActivity.class));

        fromPage(js::closeWebActivity);
        AppHost.settle(100);
        // The page is told it closes before the activity finishes.
        assertEquals("javascript:closeWebActivity()", shadowOf(view).getLastLoadedUrl());
        assertTrue(web.isFinishing());
    }

    @Test
    public void eventPackagesShownButNotSoldOffTmail() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.bindDevice("10002");
        EventPayActivity pay = openEventPay();

        RecyclerView cards = pay.findViewById(R.id.activity_event_pay_recyclerview);
        AppHost.waitFor("the packages", () -> cards.getChildCount() > 0);
        View card = cards.getChildAt(0);
        assertEquals("年度会员", AppHost.text(card, R.id.event_pay_item_title));
        // The card shows the package's list price and current price.
        assertEquals("原价：360.00，现价：198.00元", AppHost.text(card, R.id.event_pay_item_detail));
        // 198.00 less the 20.00 voucher and 0.50 for the 5 flowers of the start's sign-in.
        assertEquals("177.50", AppHost.text(card, R.id.event_pay_item_pay_money));
        assertEquals("抵用券减20.00元  剩余小红花5朵", AppHost.text(card, R.id.event_pay_item_redflower_detail));

        // On LENOVO_PAD a tap creates no order and opens nothing.
        card.performClick();
        AppHost.settle(500);
        // No order exists for uid 10002, so the tap reached no order endpoint.
        assertNull(server.latestOrderId("10002"));
        assertNull(AppHost.nextStarted());

        pay.findViewById(R.id.activity_pay_tomyorder).performClick();
        View orders = popup().getContentView();
        // The order list loads after the popup shows; an empty list shows the no-item view.
        AppHost.waitFor("the empty order list", () -> orders.findViewById(R.id.popupwindow_myorder_noitem).getVisibility() == View.VISIBLE);
        orders.findViewById(R.id.popupwindow_myorder_back).performClick();
    }

    /** TMAIL: the page's toTMailPay opens Genie pay; only an answered result goes back to the page, and none once the page has closed. */
    @Test
    public void tmailBridgeSendsThePageToGeniePay() throws Exception {
        AppHost.server();
        // Channel 3002 is what both TMAIL tests set, before the assistant service starts and the
        // app binds.
        Consts.setUmengChannel("3002");
        AppHost.startAssistant();
        AppHost.bindDevice("10002");
        WebActivity web = AppHost.launch(bannerPage());
        WebView view = webView(web);
        WebActivityJsInterfaces js = (WebActivityJsInterfaces) shadowOf(view).getJavascriptInterface("efunboxJS");

        fromPage(() -> js.toTMailPay("{\"outOrderId\":\"1\"}"));
        Intent pay = geniePay();
        assertEquals("{\"outOrderId\":\"1\"}", pay.getStringExtra("data"));
        // Kept so the canceled result can be shown to load nothing into the page.
        String loaded = shadowOf(view).getLastLoadedUrl();
        // Closed without an answer (nothing here handles the intent): the page hears nothing.
        shadowOf(web).receiveResult(pay, Activity.RESULT_CANCELED, null);
        AppHost.settle(100);
        assertEquals(loaded, shadowOf(view).getLastLoadedUrl());
        shadowOf(web).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("isPaySuccess", false));
        AppHost.settle(100);
        // An answer with isPaySuccess false and no other data reaches the page as the string
        // "null".
        assertEquals("javascript:TMailPayCallBack('false',\"null\")", shadowOf(view).getLastLoadedUrl());
        // The page closes itself while an answer is on its way: the page is told it closes, the
        // late answer is dropped.
        Thread closing = new Thread(js::closeWebActivity, "JavaBridge");
        closing.start();
        closing.join();
        shadowOf(web).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("isPaySuccess", true));
        AppHost.settle(100);
        assertEquals("javascript:closeWebActivity()", shadowOf(view).getLastLoadedUrl());
        assertTrue(web.isFinishing());
        AppHost.pauseAll();
    }

    /** TMAIL: a paid package goes to Genie pay and stays unpaid; a zero-price one is redeemed. */
    @Test
    public void tmailEventPackagesGoToGeniePayOrAreRedeemed() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("3002");
        AppHost.startAssistant();
        AppHost.bindDevice("10002");
        EventPayActivity pay = openEventPay();
        RecyclerView cards = pay.findViewById(R.id.activity_event_pay_recyclerview);
        // On TMAIL there are exactly two packages; the second costs nothing.
        AppHost.waitFor("the packages", () -> cards.getChildCount() == 2);
        assertEquals("0.00", AppHost.text(cards.getChildAt(1), R.id.event_pay_item_pay_money));

        // POST /order/genie/activity; the order's data goes to Genie pay, whose answer is only logged.
        cards.getChildAt(0).performClick();
        Intent genie = geniePay();
        JSONObject content = new JSONObject(new JSONObject(genie.getStringExtra("data")).getString("content"));
        // The amount is in cents: 177.50 becomes 17750, the same pay money the card shows off
        // TMAIL.
        assertEquals("17750", content.getString("amount"));
        // The answer is only logged, so nothing about the card or the page is checked after it.
        shadowOf(pay).receiveResult(genie, Activity.RESULT_OK, new Intent().putExtra("isPaySuccess", false));

        // Zero price: the redeem image, then POST /order/genie/activity/pay.
        cards.getChildAt(1).performClick();
        View zero = pay.findViewById(R.id.activity_event_pay_zero_layout);
        AppHost.waitFor("the redeem image", () -> zero.getVisibility() == View.VISIBLE);
        // A zero-price package starts no Genie pay; it shows the redeem image instead.
        assertNull(AppHost.nextStarted());
        pay.findViewById(R.id.activity_event_pay_zero_img).performClick();
        AppHost.waitFor("the redemption", () -> zero.getVisibility() == View.GONE);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        // My orders lists the paid orders: only the redeemed one.
        pay.findViewById(R.id.activity_pay_tomyorder).performClick();
        RecyclerView orders = popup().getContentView().findViewById(R.id.popupwindow_myorder_recyclerview);
        AppHost.waitFor("the order list", () -> orders.getChildCount() > 0);
        // The Genie order left unpaid is not listed; only the redeemed package is.
        assertEquals(1, orders.getChildCount());
        assertEquals("月度会员", AppHost.text(orders.getChildAt(0), R.id.popupwindow_myorder_name));
        AppHost.pauseAll();
    }

    /** Starts the app from a typeD link to event 4 (the banner), taps it and returns the page's intent. */
    private static Intent bannerPage() throws Exception {
        // typeD with eventPosition=4 asks the Event tab to scroll to card 4, the banner.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixrotro://reader/open?type=typeD&eventPosition=4"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AppHost.settle(200);
        View ok = splash.findViewById(R.id.activity_splash_agreement_ok);
        // The agreement is tapped only when it shows, so the helper works whether or not it is
        // pending.
        if (ok.isShown()) {
            ok.performClick();
        }
        MainActivity main = AppHost.launch(AppHost.awaitStarted());
        RecyclerView[] list = new RecyclerView[1];
        // Done when the deep-link data is used up and the last child in view is at adapter
        // position 4, the card this link scrolls to.
        AppHost.waitFor("the scroll to event 4", () -> ThroughUtil.mThroughTypeBean == null
                && (list[0] = main.findViewById(R.id.fragment_main_event_recyclerview)) != null && list[0].getChildCount() > 0
                && list[0].getChildAdapterPosition(list[0].getChildAt(list[0].getChildCount() - 1)) == 4);
        ModelViewA banner = (ModelViewA) card(list[0], 4);
        // The banner's first child is the image that opens the event page.
        banner.getChildAt(0).performClick();
        Intent page = AppHost.started(WebActivity.class);
        // The activityId in the extras is the one the page URL carries.
        assertEquals("5005", new JSONObject(page.getStringExtra("paramsJson")).getString("activityId"));
        return page;
    }

    private static RecyclerView events(MainActivity main) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        AppHost.waitFor("the event cards", () -> (list[0] = main.findViewById(R.id.fragment_main_event_recyclerview)) != null
                && list[0].getChildCount() >= 3);
        return list[0];
    }

    private static View card(RecyclerView list, int position) {
        // findViewByPosition is null for a card out of view; callers cast it straight away.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View openRank(View entry) throws InterruptedException {
        entry.findViewById(R.id.adapter_item_cusview_model_view_d_ranklist).performClick();
        View rank = popup().getContentView();
        RecyclerView rows = rank.findViewById(R.id.popupwindow_ranklist_recyclerview);
        // Either the rows get an adapter or the no-list view shows, which covers an entry with no
        // readings.
        AppHost.waitFor("the ranking", () -> rows.getAdapter() != null
                || rank.findViewById(R.id.popupwindow_ranklist_recyclerview_layout_nolist).getVisibility() == View.VISIBLE);
        return rank;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static PopupWindow popupShowing() {
        PopupWindow w = popup();
        return w != null && w.isShowing() ? w : null;
    }

    /** The banner page asks the app for its pay screen (toPayActivity). */
    private static EventPayActivity openEventPay() throws Exception {
        WebActivity web = AppHost.launch(bannerPage());
        WebActivityJsInterfaces js = (WebActivityJsInterfaces) shadowOf(webView(web)).getJavascriptInterface("efunboxJS");
        fromPage(js::toPayActivity);
        return AppHost.launch(AppHost.started(EventPayActivity.class));
    }

    private static WebView webView(WebActivity web) {
        // The WebView is the first child of web_frame, not a view in the layout.
        return (WebView) ((FrameLayout) web.findViewById(R.id.web_frame)).getChildAt(0);
    }

    /** Runs a bridge call as the page does: on the WebView's JavaBridge thread, not the UI thread. */
    private static void fromPage(Runnable call) throws Exception {
        // A throw on the bridge thread would not fail the test, so it is kept and rethrown here on
        // the test thread.
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (failed[0] != null) throw new AssertionError("bridge call failed", failed[0]);
        // Lets the UI work the bridge call posted run before the caller checks it.
        AppHost.settle(100);
    }

    /** The page's own POST /order to the backend, with the uid it got from getParamsJson. */
    private static String pageCreatesOrder(String uid, String productId) {
        // The body is built by hand, so productId must not hold a quote; channel 3004 is the
        // page's channelCode.
        return AppHost.api("POST", "/order", uid, "{\"productId\":\"" + productId + "\",\"channel\":\"3004\"}")
                .getAsJsonObject("data").get("orderId").getAsString();
    }

    /** The Genie pay intent the app sent: a genie:// VIEW that no activity on this host handles. */
    private static Intent geniePay() throws InterruptedException {
        Intent pay = AppHost.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("genie://com.alibaba.ailabs.genie.commonpay/qrcode", pay.getDataString());
        // No activity resolves the intent, so tests feed its result with receiveResult.
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pay, 0));
        return pay;
    }
}
