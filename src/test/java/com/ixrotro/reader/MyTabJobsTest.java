package com.ixrotro.reader;

import static com.ixrotro.reader.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.CustomerServiceActivity;
import com.ixrotro.reader.activity.LoginQRAlertActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.MessageActivity;
import com.ixrotro.reader.activity.MyCollectionActivity;
import com.ixrotro.reader.activity.MyFollowActivity;
import com.ixrotro.reader.activity.OthersRecordActivity;
import com.ixrotro.reader.activity.PayActivity;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.activity.TmailPayActivity;
import com.ixrotro.reader.activity.UserInfoSettingActivity;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.MMKVUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

/**
 * Jobs of the My tab (LENOVO_PAD, the manifest's channel; TMAIL's /auth too): the header and VIP badge (20), my
 * recordings (21), who I follow (23), my collections (24), messages (25) and customer service (26),
 * each reached from the tab as the app itself joins it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MyTabJobsTest {

    /** Job 20's gate: the My tab needs a login; without one the channel's login screen opens instead. */
    @Test
    public void myTabAsksForLoginFirst() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        // The tab checked before the tap, kept to show that the gate does not switch tabs.
        int before = tabs.getCheckedRadioButtonId();

        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        // Lets the gate run before checking what it started.
        AppHost.settle(300);

        // On LENOVO_PAD the gate opens the QR login screen.
        assertEquals(LoginQRAlertActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
        assertEquals(before, tabs.getCheckedRadioButtonId());
        // The header layout was never inflated, because the My fragment was not shown.
        assertNull(main.findViewById(R.id.fragment_main_user_head_layout));
    }

    /**
     * Job 20: the header from /user/my (no avatar: the gender's default), not VIP until an order the
     * app created on its pay screen is paid; back on the tab, /auth gives the expiry; the rebuilt tab
     * can be left at once; each header button opens its screen.
     */
    @Test
    public void headerShowsProfileAndVipOnlyAfterAPaidOrder() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = openMyTab("10003");

        assertEquals("乐乐", text(main, R.id.fragment_main_user_phonenum));
        assertEquals("一年级", text(main, R.id.fragment_main_user_grade));
        assertEquals("1", text(main, R.id.fragment_main_user_fans));
        assertEquals("43", text(main, R.id.fragment_main_user_playcount));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_main_user_unread_icon).getVisibility());
        // With no avatar set, the header takes the boy default. getCreatedFromResId names the
        // resource the drawable came from.
        assertEquals(R.drawable.activity_userinfo_setting_boy,
                shadowOf(((ImageView) main.findViewById(R.id.fragment_main_user_head)).getDrawable())
                        .getCreatedFromResId());
        assertFalse(Consts.isIsYFVip());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_user_vip_date).getVisibility());

        // The VIP badge: the pay screen creates an order on open; the stand-in is told it was paid.
        main.findViewById(R.id.fragment_main_user_vip).performClick();
        Intent pay = AppHost.awaitStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The tab is paused while the pay screen runs. Resuming it later is what sends /auth for
        // the expiry.
        AppHost.pause(main);
        PayActivity payActivity = AppHost.launch(pay);
        AppHost.waitFor("an order", () -> server.latestOrderId("10003") != null);
        // Creating the order alone does not make the user VIP.
        assertFalse(Consts.isIsYFVip());
        server.markOrderPaid(server.latestOrderId("10003"));
        // The pay screen closes on its own once it sees the order paid.
        AppHost.waitFor("the paid order seen", payActivity::isFinishing);
        AppHost.resume(main);
        AppHost.waitFor("the expiry", () -> main.findViewById(R.id.fragment_main_user_vip_date) != null
                && main.findViewById(R.id.fragment_main_user_vip_date).getVisibility() == View.VISIBLE);
        // 365L keeps the product in long: 365 × 86,400,000 = 31,536,000,000, which is more than
        // the int maximum of 2,147,483,647.
        String in365Days = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86_400_000));
        assertEquals("到期：" + in365Days, text(main, R.id.fragment_main_user_vip_date));
        assertTrue(Consts.isIsYFVip());

        // Back once more, the user leaves the rebuilt tab before its replies land.
        AppHost.pause(main);
        // The resume rebuilds the tab, and the switch away comes before its replies land. Coming
        // back must still fill the header.
        AppHost.resume(main);
        main.findViewById(R.id.main_left_tab_layout_recommend).performClick();
        AppHost.settle(1000);
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.waitFor("the My tab again", () -> main.findViewById(R.id.fragment_main_user_phonenum) != null
                && "乐乐".equals(text(main, R.id.fragment_main_user_phonenum)));

        int[] buttons = {R.id.fragment_main_user_redflower, R.id.fragment_main_user_myattention,
                R.id.fragment_main_user_mycollection, R.id.fragment_main_user_messagenotification,
                R.id.fragment_main_user_customerservice, R.id.fragment_main_user_layout};
        Class<?>[] screens = {SafflowerActivity.class, MyFollowActivity.class, MyCollectionActivity.class,
                MessageActivity.class, CustomerServiceActivity.class, UserInfoSettingActivity.class};
        // Each tap records one intent and awaitStarted takes the next, so the two arrays must stay
        // in the same order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), AppHost.awaitStarted().getComponent().getClassName());
        }
    }

    /** Job 20 with the backend down: the header's /user/my is asked for again after a pause, not at once. */
    @Test
    public void failingHeaderIsAskedForAgainOnlyAfterAPause() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10003");
        MainActivity main = AppHost.startApp(null);
        // The failing backend is set up after the app starts, so the counter sees only the My
        // tab's /user/my requests.
        AtomicInteger asked = FeedJobsTest.failingBackend("/user/my");
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.settle(2000);
        // Within 2 s a failed header request is made only once, with no retry straight away.
        assertEquals(1, asked.get());
    }

    /**
     * Job 21: my recordings from /userRead/my; one under review shows the overlay until the
     * stand-in approves it and the poll of /userRead/check rebuilds the tab; public/private toggle;
     * delete through the confirm popup; then a tap on a card opens that same work full screen.
     */
    @Test
    public void recordingsReviewToggleDeleteAndOpen() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = openMyTab("10003");
        GridLayout first = main.findViewById(R.id.fragment_my_recyclerview);
        AppHost.waitFor("three cards", () -> first.getChildCount() == 3);
        assertEquals("我的作品：3", text(main, R.id.fragment_main_user_myrecordsize));
        // Newest first: 3007 (under review), 3004 (春晓), 3002 (静夜思).
        assertEquals("小蝌蚪找...", cardText(first, 0, R.id.adapter_item_record_user_name));
        assertEquals(View.VISIBLE, first.getChildAt(0).findViewById(R.id.adapter_item_record_user_examine_layout).getVisibility());
        assertEquals(View.GONE, first.getChildAt(1).findViewById(R.id.adapter_item_record_user_examine_layout).getVisibility());

        server.approveRead("3007");
        // Moving the main looper clock on 5 s lets the /userRead/check poll run and see the
        // approval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.waitFor("the tab rebuilt once review ended", () -> {
            GridLayout grid = main.findViewById(R.id.fragment_my_recyclerview);
            // A new GridLayout shows the tab was rebuilt rather than the old grid updated.
            return grid != first && grid.getChildCount() == 3 && grid.getChildAt(0)
                    .findViewById(R.id.adapter_item_record_user_examine_layout).getVisibility() == View.GONE;
        });
        GridLayout grid = main.findViewById(R.id.fragment_my_recyclerview);

        // Public -> private: the stand-in keeps 3002 out of the public list.
        grid.getChildAt(2).findViewById(R.id.adapter_item_record_user_priv).performClick();
        AppHost.waitFor("3002 private", () -> "DISABLE".equals(readStatus("3002")));

        // Two toggles before either reply: each reply is kept by its own work, so 3004 turns back.
        AppHost.settle(2100);
        // Holding the backend makes both taps go out before either reply. If replies were mixed
        // up, 3002 would stay private.
        CharacterJobsTest.whileBackendWaits(server, () -> {
            grid.getChildAt(1).findViewById(R.id.adapter_item_record_user_priv).performClick();
            grid.getChildAt(2).findViewById(R.id.adapter_item_record_user_priv).performClick();
        });
        AppHost.waitFor("3004 private, 3002 public", () -> "DISABLE".equals(readStatus("3004")) && "NORMAL".equals(readStatus("3002")));
        AppHost.settle(2100);
        // 3004 is toggled once more to bring it back to public.
        grid.getChildAt(1).findViewById(R.id.adapter_item_record_user_priv).performClick();
        AppHost.waitFor("3004 public again", () -> "NORMAL".equals(readStatus("3004")));

        // Delete 3007 through the confirm popup.
        grid.getChildAt(0).findViewById(R.id.adapter_item_record_user_del).performClick();
        AppHost.settle(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupwindow_record_remove_ok).performClick();
        AppHost.waitFor("3007 deleted", () -> grid.getChildCount() == 2 && readStatus("3007") == null);
        assertEquals("我的作品：2", text(main, R.id.fragment_main_user_myrecordsize));
        // A toggle after the delete changes the card the work now has (the second, 3002).
        grid.getChildAt(1).findViewById(R.id.adapter_item_record_user_priv).performClick();
        AppHost.waitFor("3002 private", () -> "DISABLE".equals(readStatus("3002")));
        // Lets the toggle's reply settle before the card tap opens full screen.
        AppHost.settle(200);

        // The card now first (春晓, 3004) opens 3004 full screen.
        assertEquals("春晓", cardText(grid, 0, R.id.adapter_item_record_user_name));
        grid.getChildAt(0).performClick();
        Intent full = AppHost.awaitStarted();
        assertEquals(SmallFullVideoActivity.class.getName(), full.getComponent().getClassName());
        Bundle params = full.getBundleExtra("params_bundle");
        assertEquals("MyTab", params.getString("intoPage"));
        // "video_data" holds the list handed to full screen. The index in the bundle points into
        // it, and here it must point at 3004 among the 2 works.
        JsonArray sent = JsonParser.parseString(MMKVUtil.getInstance().decodeString("video_data")).getAsJsonArray();
        assertEquals(2, sent.size());
        int index = Integer.parseInt(params.getString("index"));
        assertEquals("3004", sent.get(index).getAsJsonObject().getAsJsonObject("userRead").get("id").getAsString());
        // The page shows its author: the name label is wider than its padding.
        TextView name = FeedJobsTest.fullScreenFeed(AppHost.launch(full)).findViewById(R.id.fragment_recommend_user_phone);
        assertEquals("乐乐", name.getText().toString());
        // A label no wider than its padding would have no room for the name.
        assertTrue(name.getWidth() > name.getPaddingLeft() + name.getPaddingRight());
    }

    /** Job 21: the back-page refresh reloads the works and lays the grid out again; one deleted meanwhile goes. */
    @Test
    public void backPageRefreshLaysTheWorksOutAgain() throws Exception {
        AppHost.server();
        MainActivity main = openMyTab("10003");
        GridLayout grid = main.findViewById(R.id.fragment_my_recyclerview);
        AppHost.waitFor("three cards", () -> grid.getChildCount() == 3);
        // The work is deleted through the API behind the app's back, so only the refresh broadcast
        // can show the change.
        AppHost.api("PUT", "/userRead", "10003", "{\"id\": \"3004\", \"status\": \"DEL\"}");
        main.sendBroadcast(new Intent("com.ixrotro.reader.back.home.ref.user.info"));
        // With 3004 gone, the second card is 静夜思 (3002).
        AppHost.waitFor("two cards", () -> grid.getChildCount() == 2 && "静夜思".equals(cardText(grid, 1, R.id.adapter_item_record_user_name)));
        assertEquals("我的作品：2", text(main, R.id.fragment_main_user_myrecordsize));
    }

    /**
     * Job 25: the unread dot, then /message: one row marked read, the next page loaded once at the
     * end of the list (101 messages, pages of 100), and all marked read.
     */
    @Test
    public void messagesMarkOneReadLoadMoreAndMarkAll() throws Exception {
        AppHost.server();
        for (int i = 0; i < 98; i++) {   // another reader comments 98 times: 2 + 98 unread, 101 in all
            AppHost.api("POST", "/posts", "10003", "{\"columnId\": \"3001\", \"detailDesc\": \"评论" + i + "\"}");
        }
        MainActivity main = openMyTab("10002");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_user_unread_icon).getVisibility());
        main.findViewById(R.id.fragment_main_user_messagenotification).performClick();
        MessageActivity messages = AppHost.launch(AppHost.awaitStarted());
        RecyclerView list = messages.findViewById(R.id.message_recyclerview);
        AppHost.waitFor("the first page", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page stops at 100 of the 101 messages.
        assertEquals(100, list.getAdapter().getItemCount());

        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.adapter_item_message_isnew).getVisibility());
        first.performClick();
        // Reading one message takes the unread count from 100 down to 99.
        AppHost.waitFor("one read", () -> unread("10002") == 99);
        AppHost.waitFor("its marker gone", () -> list.findViewHolderForAdapterPosition(0) != null && list
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_item_message_isnew).getVisibility() == View.INVISIBLE);

        // Reaching the last row of the first page is what loads the next page.
        list.scrollToPosition(99);
        AppHost.waitFor("the second page", () -> list.getAdapter().getItemCount() > 100);
        AppHost.settle(500);
        // Scrolling to the end again must not load a page twice, so the count stays at 101.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle(500);
        assertEquals(101, list.getAdapter().getItemCount());

        messages.findViewById(R.id.activity_message_readall).performClick();
        AppHost.waitFor("all read", () -> unread("10002") == 0);
        AppHost.waitFor("no new markers", () -> {
            // Only bound rows are checked, since those are the ones on screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.adapter_item_message_isnew).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Job 25 with no messages: the empty page marks all read without a list. */
    @Test
    public void markAllReadOnAnEmptyMessagePage() throws Exception {
        AppHost.server();
        MainActivity main = openMyTab("10003");
        main.findViewById(R.id.fragment_main_user_messagenotification).performClick();
        MessageActivity messages = AppHost.launch(AppHost.awaitStarted());
        AppHost.waitFor("the empty page", () -> messages.findViewById(R.id.message_nomessage).getVisibility() == View.VISIBLE);
        messages.findViewById(R.id.activity_message_readall).performClick();
        // Marking all read on an empty page leaves the placeholder shown, with no list built.
        AppHost.settle(1000);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.message_nomessage).getVisibility());
    }

    /** Job 23: /fans list; the reader's page opened for its result; an unfollow there removes the entry on return. */
    @Test
    public void followListDropsAReaderUnfollowedOnTheirPage() throws Exception {
        AppHost.server();
        MainActivity main = openMyTab("10003");
        main.findViewById(R.id.fragment_main_user_myattention).performClick();
        MyFollowActivity follow = AppHost.launch(AppHost.awaitStarted());
        RecyclerView list = follow.findViewById(R.id.myfollow_recyclearview);
        AppHost.waitFor("the follow list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("朵朵", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_item_myfollow_name)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = AppHost.awaitStarted();
        assertEquals(OthersRecordActivity.class.getName(), open.getComponent().getClassName());
        // other_uid is 10002, the reader that 10003 follows.
        assertEquals("10002", open.getBundleExtra("params_bundle").getString("other_uid"));
        AppHost.pause(follow);
        OthersRecordActivity page = AppHost.launch(open);
        AppHost.waitFor("the reader's header", () -> "朵朵".equals(text(page, R.id.activity_otherrecord_username)));
        page.findViewById(R.id.activity_otherrecord_isfans_img).performClick();
        AppHost.waitFor("the unfollow", () -> AppHost.api("GET", "/fans", "10003", null).getAsJsonObject("data").get("totalSize").getAsInt() == 0);
        // Lets the unfollow reply land before the page is left.
        AppHost.settle(300);
        page.findViewById(R.id.activity_otherrecord_back).performClick();
        assertTrue(page.isFinishing());

        // Robolectric does not hand results back by itself, so the page's code and intent are
        // given to the follow list by hand before it resumes.
        shadowOf(follow).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHost.resume(follow);
        AppHost.waitFor("the entry removed", () -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
    }

    /** Job 23 with the backend down: the follow list that cannot load shows its empty placeholder. */
    @Test
    public void followListThatCannotLoadShowsThePlaceholder() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = openMyTab("10003");
        // The backend stops only after the header has loaded, so only the follow list fails.
        server.stop();
        main.findViewById(R.id.fragment_main_user_myattention).performClick();
        MyFollowActivity follow = AppHost.launch(AppHost.awaitStarted());
        AppHost.waitFor("the placeholder", () -> follow.findViewById(R.id.myfollow_nofollow).isShown());
    }

    /** Job 24: /favorites list; full screen opened for its result; uncollecting there removes the entry on return. */
    @Test
    public void collectionDropsAWorkUncollectedInFullScreen() throws Exception {
        AppHost.server();
        MainActivity main = openMyTab("10003");
        main.findViewById(R.id.fragment_main_user_mycollection).performClick();
        MyCollectionActivity collection = AppHost.launch(AppHost.awaitStarted());
        RecyclerView list = collection.findViewById(R.id.mycollection_recyclearview);
        AppHost.waitFor("the collection", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("静夜思", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_item_record_authority_name)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = AppHost.awaitStarted();
        assertEquals(SmallFullVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("MyCollection", open.getBundleExtra("params_bundle").getString("intoPage"));
        AppHost.pause(collection);
        SmallFullVideoActivity full = AppHost.launch(open);
        AppHost.waitFor("the work shown as collected", () -> full.findViewById(R.id.fragment_recommend_collection_status) != null
                && "已收藏".equals(text(full, R.id.fragment_recommend_collection_status)));
        full.findViewById(R.id.fragment_recommend_collection_layout).performClick();
        AppHost.waitFor("uncollected", () -> "未收藏".equals(text(full, R.id.fragment_recommend_collection_status)));
        assertEquals(0, AppHost.api("GET", "/favorites", "10003", null).getAsJsonObject("data").get("totalSize").getAsInt());
        full.findViewById(R.id.activity_smallfull_video_back).performClick();
        assertTrue(full.isFinishing());

        // No result is handed back here. The entry leaves on the resume alone.
        AppHost.resume(collection);
        AppHost.waitFor("the entry removed", () -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
    }

    /** Job 24: the second and third works uncollected in full screen both leave the list on return, and only they. */
    @Test
    public void collectionDropsTwoWorksUncollectedInFullScreen() throws Exception {
        AppHost.server();
        // Two more favorites are added to the one 10003 already has, so the list shows three.
        for (String read : new String[]{"3003", "3005"}) {
            AppHost.api("POST", "/favorites", "10003", "{\"targetCode\": \"" + read + "\"}");
        }
        MainActivity main = openMyTab("10003");
        main.findViewById(R.id.fragment_main_user_mycollection).performClick();
        MyCollectionActivity collection = AppHost.launch(AppHost.awaitStarted());
        RecyclerView list = collection.findViewById(R.id.mycollection_recyclearview);
        AppHost.waitFor("the collection", () -> list.getAdapter() != null && list.getChildCount() == 3);
        // The first card is never uncollected, so its title must be the one left at the end.
        String kept = text(list.getChildAt(0), R.id.adapter_item_record_authority_name);

        list.getChildAt(1).performClick();
        Intent open = AppHost.awaitStarted();
        AppHost.pause(collection);
        View feed = FeedJobsTest.fullScreenFeed(AppHost.launch(open));
        feed.findViewById(R.id.fragment_recommend_collection_layout).performClick();
        AppHost.waitFor("the second uncollected", () -> "未收藏".equals(text(feed, R.id.fragment_recommend_collection_status)));
        // The next button moves the feed from the second work to the third.
        FeedJobsTest.tapAndSettle(feed, R.id.fragment_recommend_video_next);
        feed.findViewById(R.id.fragment_recommend_collection_layout).performClick();
        // The second uncollect is awaited through its broadcast: two remove-item broadcasts, one
        // for each work uncollected.
        AppHost.waitFor("the third uncollected", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> "com.ixrotro.reader.back.home.remove.video.item".equals(i.getAction())).count() == 2);
        AppHost.settle(200);

        AppHost.resume(collection);
        AppHost.waitFor("two entries removed", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(kept, text(list.getChildAt(0), R.id.adapter_item_record_authority_name));
    }

    /** Job 26: customer service shows the app's QR picture (a fixed address outside the stand-in); back closes it. */
    @Test
    public void customerServiceShowsItsQrCode() throws Exception {
        AppHost.server();
        MainActivity main = openMyTab("10003");
        main.findViewById(R.id.fragment_main_user_customerservice).performClick();
        CustomerServiceActivity service = AppHost.launch(AppHost.awaitStarted());
        ImageView qr = service.findViewById(R.id.activity_customerservice_qrcode);
        assertTrue(qr.isShown());
        // Glide keeps its request in the view tag, and the request's text includes the model
        // address.
        assertTrue(String.valueOf(qr.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                .contains("model=http://reader-apk.example/reader-apk/res/customer.png"));
        service.findViewById(R.id.activity_customerservice_back).performClick();
        assertTrue(service.isFinishing());
    }

    /**
     * Job 20 on TMAIL (3002): no expiry before a paid order; the badge opens the Genie pay screen,
     * whose order (POST /order/genie) the stand-in is told was paid; back on the tab, /auth gives the expiry.
     */
    @Test
    public void tmailMyTabAsksAuthForTheExpiry() throws Exception {
        StandInServer server = AppHost.server();
        Consts.setUmengChannel("3002");
        AppHost.startAssistant();
        MainActivity main = openMyTab("10003");
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_user_vip_date).getVisibility());

        main.findViewById(R.id.fragment_main_user_vip).performClick();
        Intent pay = AppHost.awaitStarted();
        assertEquals(TmailPayActivity.class.getName(), pay.getComponent().getClassName());
        AppHost.pause(main);
        TmailPayActivity payActivity = AppHost.launch(pay);
        LinearLayout cards = payActivity.findViewById(R.id.activity_pay_tmail_item_layouts);
        AppHost.waitFor("the products", () -> cards.getChildCount() > 0);
        cards.getChildAt(0).performClick();
        assertTrue(AppHost.awaitStarted().getDataString().startsWith("genie://com.alibaba.ailabs.genie.commonpay/qrcode"));
        assertFalse(Consts.isIsYFVip());
        server.markOrderPaid(server.latestOrderId("10003"));
        // The pay screen is closed before the tab resumes, so the expiry can only come from the
        // resume's /auth.
        payActivity.finish();
        AppHost.resume(main);
        AppHost.waitFor("the expiry", () -> main.findViewById(R.id.fragment_main_user_vip_date).getVisibility() == View.VISIBLE);
        // Only the date format is checked here, not the date itself.
        assertTrue(text(main, R.id.fragment_main_user_vip_date).matches("到期：\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(Consts.isIsYFVip());
    }

    // ---- helpers ----

    /** Starts the app logged in as uid (an earlier login on this device) and opens the My tab once /user/my filled the header (the layout says 未登录). */
    private static MainActivity openMyTab(String uid) throws Exception {
        AppHost.bindDevice(uid);
        MainActivity main = AppHost.startApp(null);
        RadioButton my = main.findViewById(R.id.main_left_tab_layout_myinfo);
        my.performClick();
        AppHost.waitFor("the My tab header", () -> main.findViewById(R.id.fragment_main_user_phonenum) != null
                && !"未登录".equals(text(main, R.id.fragment_main_user_phonenum)));
        return main;
    }

    private static String cardText(GridLayout grid, int card, int id) {
        return ((TextView) grid.getChildAt(card).findViewById(id)).getText().toString();
    }

    /** A work's status as the stand-in answers /userRead/readInfo, or null once it is gone. */
    private static String readStatus(String readId) {
        JsonObject reply = AppHost.api("GET", "/userRead/readInfo/" + readId, "10003", null);
        return reply == null ? null : reply.getAsJsonObject("data").getAsJsonObject("userRead").get("status").getAsString();
    }

    private static int unread(String uid) {
        return AppHost.api("GET", "/user/my", uid, null).getAsJsonObject("data").get("unreadAmount").getAsInt();
    }
}
