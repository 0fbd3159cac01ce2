/*
 * Runs the board, live chat, tweet feed and device-token screens under Robolectric against the
 * backend at cms.mobile-backend.example, driving them through their views and checking what they
 * show. Most checks go through shown, which idles the main looper for 50 ms and returns the texts
 * of the visible TextViews, one per line. find pages a ListView to the row that holds a text,
 * dialog waits for an AlertDialog with a given message, and backend sends a raw request. Tests
 * that write take System.nanoTime ids, so rows left by earlier runs never match.
 */
package com.zalbeza.nationtv.live;

import static com.zalbeza.nationtv.live.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.ChatItem;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24-J30: board, live chat, tweet feed and device token, run as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class BoardChatFeedTest {
    /**
     * JUnit makes a new instance for each test method, so each test signs in with its own address.
     */
    private final String me = "me" + System.nanoTime() + "@example.com";

    /**
     * The account is a singleton that outlives a test, so each test sets it again before anything
     * opens.
     */
    @Before
    public void signIn() {
        AccountInformation acc = AccountInformation.getInstance();
        acc.setEmail(me);
        acc.setName("Tester");
        acc.setFacebookId("");
    }

    @Test
    public void j24BoardListsThePostsOfItsContentAndPullToRefreshReloads() throws Exception {
        // Content 103 holds the seeded posts; waitFor polls until at least two of them are loaded.
        ListView list = open(NationBoardActivity.class, "103").findViewById(R.id.list_nation_board);
        waitFor("posts of 103", () -> list.getCount() >= 2);
        list.setSelection(list.getCount() - 1); // the seed posts are the oldest, at the end
        // The title and the next shown text sit on adjacent lines, so this checks that the seed
        // post shows with its message, and that a post of another content does not show at all.
        assertTrue(shown(list).contains("คิดอย่างไรกับการเลือกตั้งท้องถิ่น\nขอบคุณทีมงานสนทนาประเด็นร้อน\n"));
        assertFalse(shown(list).contains("งบประมาณปีนี้เน้นอะไร"));

        // A fresh id gives an empty board, so the inserted post can only appear through the
        // refresh.
        String id = "" + System.nanoTime(), t = "refresh " + id;
        NationBoardActivity a = open(NationBoardActivity.class, id);
        ListView list2 = a.findViewById(R.id.list_nation_board);
        // The insert waits for the first load to end; otherwise that load could already show the
        // post and the refresh would prove nothing.
        waitFor("the first load", () -> !a.findViewById(R.id.view_progress_nation_board).isShown());
        // The post is written straight to the backend, not through the screen, so only a reload
        // can show it.
        backend("ntv_post_insert.php", "relate_id=" + id + "&title=" + t + "&message=m&email=" + me);
        // The pull gesture ends in an animation Robolectric never draws; that animation calls the
        // listener the activity set.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, hence the reflection.
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swiperefresh))).onRefresh();
        waitFor("the refreshed list", () -> shown(list2).contains(t));
    }

    @Test
    public void j25TappingAPostShowsItAndItsReplies() {
        NationBoardActivity a = open(NationBoardActivity.class, "103");
        ListView list = a.findViewById(R.id.list_nation_board);
        View post = a.findViewById(R.id.view_post_board);
        // tapRow waits for rows, scrolls until the row with this title is on screen and clicks it
        // with its real position and id.
        tapRow(list, "คิดอย่างไรกับการเลือกตั้งท้องถิ่น");
        ListView replies = a.findViewById(R.id.list_reply_message);
        waitFor("replies", () -> shown(replies).contains("รอดูผลโพลก่อน"));
        assertTrue(shown(replies).contains("เห็นด้วยครับ\n2024-05-13 21:40\n")); // a reply's date row shows its date
        assertTrue(post.isShown());
        // Title, time and message are joined with single spaces and compared as one string.
        assertEquals("คิดอย่างไรกับการเลือกตั้งท้องถิ่น 2024-05-13 21:30:00 อยากให้ทุกคนออกไปใช้สิทธิ์กันเยอะๆ",
                text(a, R.id.text_board_title) + " " + text(a, R.id.text_board_time) + " " + text(a, R.id.text_board_message));
    }

    @Test
    public void j26AReplyIsSentAndTheRepliesReloadAnEmptyOneIsRefused() throws Exception {
        String id = "" + System.nanoTime();
        // The content gets one post made through the backend, so its reply list starts empty.
        backend("ntv_post_insert.php", "relate_id=" + id + "&title=T" + id + "&message=m&email=" + me);
        NationBoardActivity a = open(NationBoardActivity.class, id);
        tapRow(a.findViewById(R.id.list_nation_board), "T" + id);
        TextView edit = a.findViewById(R.id.edit_text_post_reply_message);
        View send = a.findViewById(R.id.button_post_reply_message);
        // With the field still empty, the send must be refused with the no-message dialog.
        send.performClick();
        ok(dialog(null, a.getString(R.string.post_reply_no_message)));
        edit.setText("reply " + id);
        send.performClick();
        // Accepting the success dialog lets the screen go on to reload the replies.
        ok(dialog(null, a.getString(R.string.message_reply)));
        ListView replies = a.findViewById(R.id.list_reply_message);
        waitFor("the new reply", () -> shown(replies).contains("reply " + id));
        // A count of exactly one shows that the refused empty send added nothing.
        assertEquals(1, replies.getCount()); // the empty one was not sent
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void j27ANewPostIsSentAndTheListReloadsEmptyFieldsAreRefused() {
        String id = "" + System.nanoTime();
        NationBoardActivity a = open(NationBoardActivity.class, id);
        ListView list = a.findViewById(R.id.list_nation_board);
        waitFor("the first load", () -> !a.findViewById(R.id.view_progress_nation_board).isShown());
        // The calendar button is what brings up the create form that is filled in below.
        a.findViewById(R.id.button_calendar_board).performClick();
        View form = a.findViewById(R.id.view_create_board);
        TextView title = a.findViewById(R.id.edit_text_board_title), message = a.findViewById(R.id.edit_text_description);
        View confirm = a.findViewById(R.id.button_confirm_create_board);
        message.setText("body " + id);
        confirm.performClick();
        // The refused dialog is kept because the next refusal has the same message; without it the
        // first dialog would still count as the latest and the wait would pass at once.
        AlertDialog refused = dialog(null, a.getString(R.string.post_reply_no_message));
        ok(refused);
        title.setText("post " + id);
        message.setText("");
        confirm.performClick();
        // A filled title with an empty message is refused too.
        ok(dialog(refused, a.getString(R.string.post_reply_no_message)));
        message.setText("body " + id);
        confirm.performClick();
        ok(dialog(null, a.getString(R.string.board_created)));
        waitFor("the new post", () -> shown(list).contains("post " + id));
        // The content id is fresh, so the new post is the only one in the list.
        assertEquals(1, list.getCount());
        assertFalse(form.isShown());
    }

    @Test
    public void j28ChatShowsHistoryAndSentMessagesReachOtherChatsOwnOnTheRight() {
        // Both chats open content 103 under the same signed-in account, so a message one sends
        // counts as its own in the other.
        ActivityController<ChatSocketActivity> ca = chat(), cb = chat();
        ListView la = ca.get().findViewById(R.id.list_live_chat), lb = cb.get().findViewById(R.id.list_live_chat);
        waitFor("history in both", () -> la.getCount() >= 2 && lb.getCount() >= 2);
        View other = find(la, "สวัสดีครับทุกคน");
        // A history row from another user is aligned left and shows the sender's name.
        assertEquals(Gravity.LEFT, align(other));
        assertEquals("viewe", text(other, R.id.text_live_chat_name));
        String msg = "hello " + System.nanoTime();
        ((TextView) ca.get().findViewById(R.id.edit_text_chat_message)).setText(msg);
        ca.get().findViewById(R.id.button_send_chat).performClick();
        waitFor("the message in the other chat", () -> {
            // Items are read from the adapter rather than from the views, since the new row may be
            // off screen; the scan starts at the end, where new messages go.
            for (int i = lb.getCount() - 1; i >= 0; i--) if (msg.equals(((ChatItem) lb.getItemAtPosition(i)).getMessage())) return true;
            return false;
        });
        View own = find(lb, msg);
        // The row is aligned right and hides the name, because the sender is the same account.
        assertEquals(Gravity.RIGHT, align(own));
        assertFalse(own.findViewById(R.id.text_live_chat_name).isShown());
        ca.destroy();
        cb.destroy();
    }

    /** A message arriving while the list shows its last row scrolls to it; the notice is for a list scrolled up. */
    @Test
    public void j28ChatAtTheBottomScrollsToANewMessageScrolledUpShowsTheNotice() {
        ActivityController<ChatSocketActivity> c = chat();
        ListView list = c.get().findViewById(R.id.list_live_chat);
        waitFor("history", () -> list.getCount() >= 2);
        list.setSelection(list.getCount() - 1);
        // shown idles the looper so the selection is laid out before the message arrives.
        shown(list);
        // The socket handler is called directly with the event name and a JSON payload.
        c.get().on("new message", null, "{\"name\":\"x\",\"message\":\"bottom\"}");
        // At the bottom the list scrolls to the message, so the notice text stays empty.
        assertEquals("", text(c.get(), R.id.text_received_message));
        // Thirty more messages make the list long enough that selecting row 0 leaves the last row
        // off screen.
        for (int i = 0; i < 30; i++) c.get().on("new message", null, "{\"name\":\"x\",\"message\":\"m\"}");
        list.setSelection(0);
        shown(list);
        c.get().on("new message", null, "{\"name\":\"x\",\"message\":\"up\"}");
        assertTrue(c.get().findViewById(R.id.text_received_message).isShown());
        assertEquals("up", text(c.get(), R.id.text_received_message));
        c.destroy();
    }

    /**
     * Builds a chat for content 103 and runs it through create, start and resume.
     */
    static ActivityController<ChatSocketActivity> chat() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatSocketActivity.class).putExtra("content_id", "103");
        return Robolectric.buildActivity(ChatSocketActivity.class, i).setup();
    }

    static int align(View chatRow) {
        // Only the horizontal bits of the gravity are kept, so a vertical gravity on the message
        // text does not spoil the comparison with LEFT or RIGHT.
        return ((TextView) chatRow.findViewById(R.id.text_live_chat_message)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void j29TheFeedListsTheBackendsTweets() {
        NationTwitterFeedActivity a = Robolectric.buildActivity(NationTwitterFeedActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_tweets);
        // The backend answers with exactly five tweets; they are checked in the order they are
        // shown.
        waitFor("tweets", () -> list.getCount() == 5);
        assertEquals("ตลาดหุ้นไทยปิดบวกกว่า 15 จุด\nเตรียมพบกับสนทนาประเด็นร้อน คืนนี้ 19.00 น.\nกกต. ประกาศวันเลือกตั้งท้องถิ่นแล้ว\n"
                + "ทีมชาติไทยชนะ 2-0 #ฟุตบอล\nสวัสดีตอนเช้า เริ่มต้นวันกับข่าวเช้าทันโลก\n", shown(list));
    }

    @Test
    public void j30RegisterTokenPostsItAndTheBackendKeepsIt() throws Exception {
        // A fresh token, so the one found in the backend's list is this run's.
        String token = "tok" + System.nanoTime();
        AtomicReference<String> got = new AtomicReference<>();
        API.postRegisterToken(token, true, new HttpConnection.OnConnectionListener() {
            public void onConnectionError(int code, String message) { got.set("error " + code); }
            // The answer is stored either as the status field of the reply or as "error" with the
            // code, so the wait below ends on both.
            public void onReceiveResponse(HttpConnection c) { got.set(c.getObject().optString("status")); }
        });
        waitFor("the answer", () -> got.get() != null);
        assertEquals("ok", got.get());
        // With list=1 the device-token script returns all kept tokens as JSON.
        JSONArray tokens = new JSONObject(backend("admin/Nation/appservice/device_token.php?list=1", null)).getJSONArray("tokens");
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject t = tokens.getJSONObject(i);
            if (t.getString("device_token").equals(token)) {
                // The token is kept with os ANDROID, type P and the device's model name.
                assertEquals("ANDROID P " + Build.MODEL, t.getString("device_os") + " " + t.getString("device_type") + " " + t.getString("device_name"));
                return;
            }
        }
        // Reached only when no kept token equals the one sent.
        throw new AssertionError("token not kept");
    }

    /** Waits for a dialog other than before showing message. */
    static AlertDialog dialog(AlertDialog before, String message) {
        waitFor("dialog " + message, () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog must differ from before, be showing and carry exactly the message.
            return d != null && d != before && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        });
        // The wait has just seen this dialog as the latest, so it is read again and returned.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so views outside the content view are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> c, String contentId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("content_id", contentId);
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Scrolls list page by page to the shown row holding text. */
    static View find(ListView list, String text) {
        // Each step is the number of visible rows less one, so each page overlaps the last by one
        // row; Math.max keeps the step at least 1 when one row or none is laid out. With 6 rows
        // showing, pos goes 0, 5, 10.
        for (int pos = 0; pos < list.getCount(); pos += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(pos);
            // Idling lays the list out at its new selection, so its children are the rows now on
            // screen.
            shown(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapRow(ListView list, String text) {
        waitFor("rows", () -> list.getCount() > 0);
        View row = find(list, text);
        // The position comes from the row view itself, so the click matches what was found.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    static String backend(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://cms.mobile-backend.example/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body; without a
        // form the request is a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Texts of the shown TextViews under v, one a line, after a layout pass. */
    static String shown(View v) {
        // Runs the main-looper work due within 50 ms, such as layout and posted callbacks, so the
        // views are current when read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // isShown is false when the view or any ancestor is not visible, so that whole subtree is
        // skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
