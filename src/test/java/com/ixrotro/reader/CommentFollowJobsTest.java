/*
 * Runs the comment screen and another reader's page through the live app. Each test starts
 * AppHost.server(), adds FeedJobsTest.describeVideos where a feed is needed, and binds a device
 * id. It then opens the feed or the My tab and follows each tap into the next activity with
 * AppHost.awaitStarted and AppHost.open. Views are checked by id through AppHost.text and
 * FeedJobsTest.drawableId. Broadcasts sent when a page is destroyed are read back with
 * FeedJobsTest.lastBroadcast. A result returned from the other reader's page is delivered to the
 * follow list by hand with receiveResult.
 */
package com.ixrotro.reader;

import static com.ixrotro.reader.AppHost.text;
import static com.ixrotro.reader.FeedJobsTest.drawableId;
import static com.ixrotro.reader.FeedJobsTest.lastBroadcast;
import static com.ixrotro.reader.FeedJobsTest.tapAndSettle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 9 and 10: comments, and another reader's page with follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CommentFollowJobsTest {

    /** Job 9: post (an empty text is refused), quick comment, reply, like a comment once, back refreshes the feed. */
    @Test
    public void commentPostReplyAndLike() throws Exception {
        FeedJobsTest.describeVideos(AppHost.server());
        AppHost.bindDevice("10002");
        View feed = FeedJobsTest.feed(AppHost.startApp(null), R.id.main_left_tab_layout_recommend);
        feed.findViewById(R.id.fragment_recommend_comment_layout).performClick();
        // open returns the controller, so the page's lifecycle can be driven to destroy at the
        // end.
        ActivityController<Activity> page = AppHost.open(AppHost.awaitStarted());
        View comments = page.get().findViewById(android.R.id.content);
        RecyclerView list = comments.findViewById(R.id.comment_item_layout);
        EditText edit = comments.findViewById(R.id.comment_edit_text);
        // The record starts with no comments, so each later count is a known step from "评论 0".
        AppHost.waitFor("the comment count", () -> "评论 0".equals(text(comments, R.id.comment_count)));
        edit.setText("   ");
        tapAndSettle(comments, R.id.comment_sendcomment);
        // A text of only spaces is not posted, and the empty-list view stays visible.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.comment_no_comment).getVisibility());
        edit.setText("读得真好");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        // Waits for both the header count and the row count, because the two update separately.
        AppHost.waitFor("the new comment", () -> "评论 1".equals(text(comments, R.id.comment_count)) && list.getChildCount() == 1);
        // A successful send clears the input.
        assertEquals("", edit.getText().toString());
        comments.findViewById(R.id.comment_quick_layout_item1).performClick();
        AppHost.waitFor("the quick comment", () -> "评论 2".equals(text(comments, R.id.comment_count)) && list.getChildCount() == 2);
        // Newest comments come first: the quick comment is in row 0, and the first posted comment
        // has moved to row 1.
        assertEquals("很优秀，向你学习", text(list.getChildAt(0), R.id.adapter_item_comment_item_comment));
        AppHost.settle(2100);
        // The reply button on row 1 makes the next send a reply to that comment rather than a new
        // top-level one.
        list.getChildAt(1).findViewById(R.id.adapter_item_comment_item_comment_recomment_layout).performClick();
        edit.setText("谢谢");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        // The reply appears nested under row 1 rather than as a new row.
        AppHost.waitFor("the reply", () -> ((ViewGroup) list.getChildAt(1).findViewById(R.id.adapter_item_comment_item_relayout)).getChildCount() == 1);
        View reply = ((ViewGroup) list.getChildAt(1).findViewById(R.id.adapter_item_comment_item_relayout)).getChildAt(0);
        assertEquals("谢谢", text(reply, R.id.adapter_item_comment_item_relayout_comment));
        for (int tap = 0; tap < 2; tap++) {   // the second like is answered 403 and changes nothing
            list.getChildAt(1).findViewById(R.id.adapter_item_comment_item_comment_thumb_layout).performClick();
            AppHost.settle(2100);
            // The count is checked after each tap, so a second like that changed it would fail
            // here.
            assertEquals("1", text(list.getChildAt(1), R.id.adapter_item_comment_item_comment_thumb_layout_thumbnum));
        }
        comments.findViewById(R.id.comment_back).performClick();
        assertTrue(page.get().isFinishing());
        // Destroying the page is what sends the refresh broadcast, so the controller must drive it
        // there.
        page.pause().stop().destroy();
        // The broadcast names the record that was commented on.
        assertEquals("3004", lastBroadcast().getStringExtra("recordId"));
        // The feed shows 2 after three sends, so the reply is not counted in this total.
        AppHost.waitFor("the feed's new count", () -> "2".equals(text(feed, R.id.fragment_recommend_comment_num)));
    }

    /** Job 9 with 101 comments (pages of 100): the rows reaching the end ask for the second page once. */
    @Test
    public void commentsLoadTheSecondPageOnce() throws Exception {
        FeedJobsTest.describeVideos(AppHost.server());
        AppHost.bindDevice("10002");
        // 101 comments are posted on record 3004 through the API before the app starts, one more
        // than a page holds.
        for (int i = 0; i < 101; i++) {
            AppHost.api("POST", "/posts", "10003", "{\"columnId\": \"3004\", \"detailDesc\": \"评论" + i + "\"}");
        }
        View feed = FeedJobsTest.feed(AppHost.startApp(null), R.id.main_left_tab_layout_recommend);
        feed.findViewById(R.id.fragment_recommend_comment_layout).performClick();
        View comments = AppHost.open(AppHost.awaitStarted()).get().findViewById(android.R.id.content);
        RecyclerView list = comments.findViewById(R.id.comment_item_layout);
        AppHost.waitFor("the first page", () -> "评论 101".equals(text(comments, R.id.comment_count)) && list.getChildCount() > 0);
        // Scrolling to row 99, the last of the first page, is what triggers the request for the
        // next page.
        list.scrollToPosition(99);
        AppHost.waitFor("the second page", () -> list.getAdapter().getItemCount() > 100);
        AppHost.settle(500);
        // Exactly 101 after an extra settle: a repeated request for the second page would add rows
        // beyond 101.
        assertEquals(101, list.getAdapter().getItemCount());
    }

    /** Job 10: own page has no toggle; another's page follows and unfollows with one request a tap; a record plays full screen. */
    @Test
    public void othersPageFollowAndRecords() throws Exception {
        FeedJobsTest.describeVideos(AppHost.server());
        AppHost.bindDevice("10003");
        View feed = FeedJobsTest.feed(AppHost.startApp(null), R.id.main_left_tab_layout_recommend);
        feed.findViewById(R.id.fragment_recommend_user_head_layout).performClick();
        // With device 10003 bound, the first feed item is the reader's own, and the follow toggle
        // is hidden on it.
        View own = header(AppHost.open(AppHost.awaitStarted()), "乐乐");
        assertEquals(View.INVISIBLE, own.findViewById(R.id.activity_otherrecord_isfans_img).getVisibility());
        tapAndSettle(feed, R.id.fragment_recommend_video_next);
        feed.findViewById(R.id.fragment_recommend_user_head_layout).performClick();
        ActivityController<Activity> page = AppHost.open(AppHost.awaitStarted());
        View other = header(page, "朵朵");
        // 朵朵 has two works and two fans, and the bound reader already follows her.
        assertEquals("作品：2", text(other, R.id.activity_otherrecord_allcount));
        assertEquals("2", text(other, R.id.activity_otherrecord_fans_count));
        assertEquals(R.drawable.activity_otherrecord_isfans_true, drawableId(other, R.id.activity_otherrecord_isfans_img));
        // each tap after a header refresh sends one /fans request: the state flips once
        for (String fans : new String[]{"1", "2"}) {
            other.findViewById(R.id.activity_otherrecord_isfans_img).performClick();
            // The first tap unfollows and the count drops to 1; the second tap follows again and
            // it returns to 2.
            AppHost.waitFor("fans " + fans, () -> fans.equals(text(other, R.id.activity_otherrecord_fans_count)));
            // Rechecks after a settle, so a second request from the same tap would show up as a
            // further change.
            AppHost.settle(500);
            assertEquals(fans, text(other, R.id.activity_otherrecord_fans_count));
        }
        // After unfollowing and following again, the toggle is back in its followed state.
        assertEquals(R.drawable.activity_otherrecord_isfans_true, drawableId(other, R.id.activity_otherrecord_isfans_img));
        GridLayout grid = other.findViewById(R.id.activity_otherrecord_gridlayout);
        AppHost.waitFor("the records", () -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent play = AppHost.awaitStarted();
        // The play intent's dataJson is the literal getmmkv, not a JSON array.
        assertEquals("getmmkv", play.getBundleExtra("params_bundle").getString("dataJson"));
        SmallFullVideoActivity full = AppHost.launch(play);
        View video = FeedJobsTest.fullScreenFeed(full);
        assertEquals(2, ((RecyclerView) video.findViewById(R.id.fragment_recommend_recyclerview)).getAdapter().getItemCount());
        // Strips everything up to "read-" and the ".mp4" suffix from the first laid-out item's
        // URL; for example, ".../read-3001.mp4" gives "3001".
        assertEquals("3001", ((cn.jzvd.Jzvd) ((RecyclerView) video.findViewById(R.id.fragment_recommend_recyclerview))
                .getChildAt(0).findViewById(R.id.slidevideo_video)).jzDataSource.getCurrentUrl().toString().replaceAll(".*read-|\\.mp4", ""));
        page.pause().stop().destroy();
        // Destroying the other reader's page broadcasts the record id of the feed item it was
        // opened from.
        assertEquals("3003", lastBroadcast().getStringExtra("recordId"));
    }

    /** Job 10 from MyFollow: an unfollow goes back as result 13089 and the entry leaves the list. */
    @Test
    public void unfollowFromMyFollowRemovesTheEntry() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10003");
        MainActivity main = AppHost.startApp(null);
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.waitFor("the My tab", () -> main.findViewById(R.id.fragment_main_user_myattention) != null);
        // Lets the My tab's loading finish before its follow entry is tapped.
        AppHost.settle(500);
        main.findViewById(R.id.fragment_main_user_myattention).performClick();
        Activity follows = AppHost.open(AppHost.awaitStarted()).get();
        RecyclerView list = follows.findViewById(R.id.myfollow_recyclearview);
        // Device 10003 follows exactly one reader, so exactly one row is expected.
        AppHost.waitFor("the follow list", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent started = AppHost.awaitStarted();
        ActivityController<Activity> page = AppHost.open(started);
        View other = header(page, "朵朵");
        other.findViewById(R.id.activity_otherrecord_isfans_img).performClick();
        // Unfollowing takes 朵朵 from two fans to one.
        AppHost.waitFor("unfollowed", () -> "1".equals(text(other, R.id.activity_otherrecord_fans_count)));
        other.findViewById(R.id.activity_otherrecord_back).performClick();
        // The back button finishes with result code 13089, and the result intent carries isRemove
        // true.
        assertEquals(13089, shadowOf(page.get()).getResultCode());
        Intent result = shadowOf(page.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("isRemove", false));
        // The page and the follow list run under separate controllers, so the result is handed to
        // the list here, keyed by the intent that started the page.
        shadowOf(follows).receiveResult(started, 13089, result);
        AppHost.settle(200);
        // The list adapter drops the unfollowed entry once it receives that result.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Another reader's page once its header shows the name. */
    private static View header(ActivityController<Activity> page, String name) throws InterruptedException {
        View root = page.get().findViewById(android.R.id.content);
        // Waits until the header's name matches, so callers read the counts and the toggle only
        // after the page's data has arrived.
        AppHost.waitFor("the header", () -> name.equals(text(root, R.id.activity_otherrecord_username)));
        return root;
    }
}
