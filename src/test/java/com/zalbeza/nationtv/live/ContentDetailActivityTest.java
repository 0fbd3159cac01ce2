/*
 * Opens ContentDetailActivity with the extras the app uses (content_id with content_type,
 * related_id or notification_id) and checks the detail, its pagers, rating, sharing and video
 * playback against the backend. Expected values are read from stubs/server/data.json, the
 * backend's seed, so titles are never written out in the tests. Helpers wait until the title
 * matches a seed content, build pager pages through their adapters, fire the video surface's
 * callbacks by hand and read private fields such as mMediaPlayer by reflection. Video tests
 * register media info with ShadowMediaPlayer before opening, so the player knows the URL's length.
 */
package com.zalbeza.nationtv.live;

import static com.zalbeza.nationtv.live.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveVideoView;
import com.zalbeza.nationtv.live.connection.ConnectionManager;
import com.zalbeza.nationtv.live.data.AccountInformation;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** ContentDetailActivity opened as the app opens it, against the stand-in backend (J18-J23). */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailActivityTest {
    /**
     * Set by open; a later open replaces both without destroying the earlier activity.
     */
    private ContentDetailActivity a;
    private ActivityController<ContentDetailActivity> c;

    /** Late answers of one test would reach the next one's activity (mRelatedId is static). */
    @After
    public void settle() throws Exception {
        // running is ConnectionManager's private list of requests in flight.
        Field f = ConnectionManager.class.getDeclaredField("running");
        f.setAccessible(true);
        List<?> running = (List<?>) f.get(ConnectionManager.getInstance());
        waitFor("requests", () -> {
            // The list is read while holding its monitor.
            synchronized (running) {
                return running.isEmpty();
            }
        });
    }

    /** A content of the backend's seed. */
    private static JSONObject seed(String id) throws Exception {
        // The path is relative to the directory the tests run in.
        JSONArray c = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
                .getJSONArray("contents");
        // The loop has no bound; an id that is not in the seed ends it with an exception from
        // getJSONObject.
        for (int i = 0; ; i++)
            if (c.getJSONObject(i).getString("id").equals(id)) return c.getJSONObject(i);
    }

    private static String title(String id) throws Exception {
        return seed(id).getString("title");
    }

    private static Intent in() {
        return new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class);
    }

    private void open(Intent i) {
        // setup takes the activity through create, start and resume.
        c = Robolectric.buildActivity(ContentDetailActivity.class, i).setup();
        a = c.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void shows(String id) throws Exception {
        String t = title(id);
        // Polls until the title view shows the seed title of id, which is when that detail has
        // loaded.
        waitFor("detail " + id, () -> text(R.id.text_content_title).equals(t));
    }

    /** The video surface comes up (or goes away), as when the screen shows (or leaves). */
    private void surface(boolean created) {
        SurfaceView s = a.findViewById(R.id.player_surface);
        // Robolectric's fake holder never makes a surface by itself, so each registered callback
        // is called by hand; idling then runs the work they posted.
        for (SurfaceHolder.Callback cb : shadowOf(s).getFakeSurfaceHolder().getCallbacks())
            if (created) cb.surfaceCreated(s.getHolder()); else cb.surfaceDestroyed(s.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer player() throws Exception {
        Field f = ContentDetailActivity.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    /** Opens the detail and plays its video (65 s, prepared at once). */
    private void play(Intent i, String id) throws Exception {
        // The info must be registered before open; a URL with no info makes setDataSource fail, as
        // videoErrorsLetPlaybackStartAgain relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(seed(id).getString("video")),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        open(i);
        shows(id);
        surface(true);
        // The play control is selected while the video plays.
        waitFor("playing", a.findViewById(R.id.button_control_player)::isSelected);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private int stars() {
        int n = 0;
        // Counts the selected star images, from 0 to 5.
        for (int id : new int[] {R.id.image_rating_1, R.id.image_rating_2, R.id.image_rating_3,
                R.id.image_rating_4, R.id.image_rating_5})
            if (a.findViewById(id).isSelected()) n++;
        return n;
    }

    private static AlertDialog dialog(Runnable action) {
        // Clearing the shadow first means the wait can only end on a dialog that action shows.
        ShadowAlertDialog.reset();
        action.run();
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page (a view built by the pager's adapter) at position. */
    private ViewGroup page(int pager, int position) {
        PagerAdapter p = ((ViewPager) a.findViewById(pager)).getAdapter();
        // instantiateItem into a throwaway FrameLayout builds the page view fresh, whatever the
        // pager currently has attached.
        return (ViewGroup) p.instantiateItem(new FrameLayout(a), position);
    }

    private String slot(int page, int slot) {
        // slot is the child index on the page, as in page 0 slot 1 for the second item of the
        // first page.
        return ((TextView) page(R.id.pager_other_news, page).getChildAt(slot).findViewById(R.id.text_news_title))
                .getText().toString();
    }

    private List<String> related() {
        List<String> titles = new ArrayList<>();
        ViewPager p = a.findViewById(R.id.pager_relate_content);
        for (int i = 0; i < p.getAdapter().getCount(); i++)
            titles.add(((TextView) page(R.id.pager_relate_content, i).findViewById(R.id.text_content_title))
                    .getText().toString());
        return titles;
    }

    @Test
    public void categoryShowsFirstItemAndPagesOtherNewsUntilEmpty() throws Exception {
        open(in().putExtra("content_id", "11").putExtra("content_type", 0));
        shows("1001");
        ViewPager other = a.findViewById(R.id.pager_other_news);
        waitFor("other news", () -> other.getAdapter() != null);
        assertEquals(3, other.getAdapter().getCount()); // 8 items less the shown one, 3 a page
        assertEquals(title("1002"), slot(0, 0));
        // Reaching the last page asks for the next one, which adds a fourth page.
        other.setCurrentItem(2);
        waitFor("page 2", () -> other.getAdapter().getCount() == 4);
        // The first item of the added page is seed content 1011.
        assertEquals(title("1011"), slot(3, 0));
        PagerAdapter before = other.getAdapter();
        other.setCurrentItem(3);
        // The request made from page 3 gets a new adapter that still has four pages, meaning the
        // answer was empty.
        waitFor("page 3", () -> other.getAdapter() != before);
        assertEquals(4, other.getAdapter().getCount());
        other.setCurrentItem(2);
        other.setCurrentItem(3);
        assertEquals(3, a.mCurrentPage); // no request after the empty page
        // A tap shows that item and puts the shown one back in its place.
        page(R.id.pager_other_news, 0).getChildAt(0).findViewById(R.id.image_news).performClick();
        shows("1002");
        // The tapped 1002 leaves its slot and the previously shown 1001 takes its place, before
        // 1003.
        assertEquals(title("1001"), slot(0, 0));
        assertEquals(title("1003"), slot(0, 1));
    }

    @Test
    public void searchResultVideoPlaysAndBrightcoveIdGoesToItsView() throws Exception {
        JSONObject c = seed("1004");
        DataSource url = DataSource.toDataSource(c.getString("video"));
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(65000, 0));
        open(in().putExtra("related_id", "1004"));
        shows("1004");
        assertEquals(c.getString("publish_date"), text(R.id.text_content_date));
        // The count comes from the server and changes, so only its form is checked.
        assertTrue(text(R.id.text_content_views).matches("\\d+ Views"));
        assertEquals(c.getString("description"), text(R.id.text_content_description).trim());
        assertEquals(4, stars());
        SurfaceView surface = a.findViewById(R.id.player_surface);
        // Same as surface(true), written out inline.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(surface.getHolder());
        View control = a.findViewById(R.id.button_control_player);
        waitFor("playing", control::isSelected);
        Field f = ContentDetailActivity.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(a));
        assertEquals(url, player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        // 65000 ms is 1 minute 5 seconds, shown as 01:05; the seek bar's maximum is the duration
        // in milliseconds.
        assertEquals("01:05", text(R.id.text_total_time));
        assertEquals(65000, ((android.widget.SeekBar) a.findViewById(R.id.seek_bar)).getMax());
        // The control toggles between pause and start.
        control.performClick();
        assertEquals(State.PAUSED, player.getState());
        control.performClick();
        assertEquals(State.STARTED, player.getState());

        // A second activity for 1002, whose seed has a video_bc_id, plays it in the Brightcove
        // view instead of the MediaPlayer surface.
        open(in().putExtra("related_id", "1002"));
        BrightcoveVideoView bc = a.findViewById(R.id.brightcoveVideoView);
        waitFor("brightcove video", bc::isPlaying);
        assertEquals(seed("1002").getString("video_bc_id"), bc.getList().get(0).getId());
        assertEquals(View.VISIBLE, bc.getVisibility());
    }

    @Test
    public void notificationIdOfPhotoContentShowsItsPhotos() throws Exception {
        open(in().putExtra("notification_id", "1003"));
        shows("1003");
        ViewPager photos = a.findViewById(R.id.view_pager_photos);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // One page per photo of the seed item, and the video surface is hidden.
        assertEquals(seed("1003").getJSONArray("photos").length(), photos.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.player_surface).getVisibility());
        // Waits until the first page has its image loaded.
        waitFor("first photo", () -> photos.getChildCount() > 0
                && ((ImageView) photos.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void relatedContentsExcludeCurrentWrapAndOpenOnTap() throws Exception {
        open(in().putExtra("content_id", "11").putExtra("content_type", 0));
        shows("1001");
        ViewPager rel = a.findViewById(R.id.pager_relate_content);
        // Five related contents are listed, none of them the shown one.
        waitFor("related", () -> rel.getAdapter() != null && rel.getAdapter().getCount() == 5);
        assertFalse(related().contains(title("1001")));
        click(R.id.button_relate_right);
        assertEquals(1, rel.getCurrentItem());
        // From position 1, four clicks go to 2, 3 and 4 and then past the last one.
        for (int i = 0; i < 4; i++) click(R.id.button_relate_right);
        assertEquals(0, rel.getCurrentItem()); // past the last wraps to the first
        String tapped = related().get(0);
        // Tapping a related page opens that content and reloads the related strip for it.
        rel.getChildAt(0).performClick();
        waitFor("tapped detail", () -> text(R.id.text_content_title).equals(tapped));
        waitFor("new related", () -> rel.getAdapter().getCount() == 5);
        assertFalse(related().contains(tapped));
    }

    /** J21: after a tap in other news, the related strip is relate.php's answer less that story, once. */
    @Test
    public void relatedAfterOtherNewsTapListsEachStoryOnce() throws Exception {
        open(in().putExtra("content_id", "13").putExtra("content_type", 0));
        // Content 13 opens on 1016, and the first other-news item is 1017.
        shows("1016");
        waitFor("other news", () -> ((ViewPager) a.findViewById(R.id.pager_other_news)).getAdapter() != null);
        page(R.id.pager_other_news, 0).getChildAt(0).findViewById(R.id.image_news).performClick();
        String id = "1017";
        shows(id);
        List<String> answer = new ArrayList<>();
        // The expected list is built by asking the API directly with 1017's keywords and a limit
        // of 6, then dropping 1017 itself.
        new com.zalbeza.nationtv.live.data.API().getRelateContentAPI(null, seed(id).getString("keywords"), 6,
                v -> v.stream().filter(r -> !r.getId().equals(id)).forEach(r -> answer.add(r.getTitle())));
        // Waits for the direct request to end, then for its callback to have filled answer.
        settle();
        waitFor("related", () -> !answer.isEmpty());
        // Equal lists mean the same stories in the same order, with no story repeated.
        assertEquals(answer, related());
    }

    @Test
    public void ratingSendsStarsReloadsAndRepeatShowsServerAnswer() throws Exception {
        AccountInformation acc = AccountInformation.getInstance();
        // Signed out, the rating button only shows the guest refusal.
        acc.clear(RuntimeEnvironment.getApplication());
        open(in().putExtra("related_id", "1005").putExtra("content_type", 0).putExtra("pause_when_ready", true));
        shows("1005");
        AlertDialog d = dialog(() -> click(R.id.button_rating));
        assertEquals(a.getString(R.string.guest_login_deny_th), shadowOf(d).getMessage().toString());

        // A fresh address, so this account has not rated 1005 yet and the first rating is
        // accepted.
        acc.setEmail("rate" + System.nanoTime() + "@test.example");
        acc.setName("Rater");
        click(R.id.button_rating);
        View popup = a.findViewById(R.id.view_rating_content);
        assertEquals(View.VISIBLE, popup.getVisibility());
        click(R.id.button_rating_4);
        // The view count is kept so the reload after rating can be seen as a change.
        String views = text(R.id.text_content_views);
        ok(dialog(() -> click(R.id.button_confirm_rating)));
        assertEquals(View.GONE, popup.getVisibility());
        waitFor("reload", () -> !text(R.id.text_content_views).equals(views));
        assertEquals(4, stars()); // every run rates 1005 with 4 stars

        click(R.id.button_rating);
        click(R.id.button_rating_2);
        // A second rating from the same account is refused with the server's message.
        d = dialog(() -> click(R.id.button_confirm_rating));
        assertEquals(a.getString(R.string.sorry_th), shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("already rated"));
    }

    @Test
    public void boardOpensForThisContentAndTwitterShareLeavesApp() throws Exception {
        // Signed in, so the board opens instead of being refused.
        AccountInformation.getInstance().setEmail("board" + System.nanoTime() + "@test.example");
        open(in().putExtra("related_id", "1001"));
        shows("1001");
        click(R.id.button_board);
        Intent board = shadowOf(a).getNextStartedActivity();
        assertEquals(NationBoardActivity.class.getName(), board.getComponent().getClassName());
        // The board is opened for the shown content's id.
        assertEquals("1001", board.getStringExtra("content_id"));

        AlertDialog picker = dialog(() -> click(R.id.button_navigation_share));
        // The first share entry asks for a confirmation; accepting it leaves the app with a VIEW
        // intent.
        ok(dialog(() -> shadowOf(picker).clickOnItem(0)));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The tweet text is the title, percent-encoded.
        assertTrue(share.getDataString().startsWith("https://twitter.com/intent/tweet?text=%E0"));
        // The url parameter is the content's page address, percent-encoded.
        assertTrue(share.getDataString().endsWith("&url=http%3A%2F%2Fwww.tvapp.example%2Fnews%2F1001"));

        // After signing out the board is refused with the sorry title.
        AccountInformation.getInstance().clear(a);
        AlertDialog d = dialog(() -> click(R.id.button_board));
        assertEquals(a.getString(R.string.sorry_th), shadowOf(d).getTitle().toString());
    }

    /** A list request that fails still answers, with an empty list, so its screen stops waiting (J18, J21). */
    @Test
    public void aFailedListRequestGivesAnEmptyList() {
        com.zalbeza.nationtv.live.data.API api = new com.zalbeza.nationtv.live.data.API();
        String none = "http://cms.mobile-backend.example/none.php"; // 404
        // The callbacks add from whatever thread answers, so a synchronized list keeps their adds
        // visible to the polling test.
        List<Integer> sizes = java.util.Collections.synchronizedList(new ArrayList<>());
        api.getContentList(none, v -> sizes.add(v.size()));
        api.getRelatedWithUrl(null, none, v -> sizes.add(v.size()));
        waitFor("both answers", () -> sizes.size() == 2);
        assertEquals(List.of(0, 0), sizes);
    }

    /** getContentListByRelated sends a keyword with "&" whole, as getRelateContentAPI does. */
    @Test
    public void relatedByKeywordSendsTheKeywordWhole() {
        com.zalbeza.nationtv.live.data.API api = new com.zalbeza.nationtv.live.data.API();
        // The keyword holds a comma and an "&"; if the "&" split the parameter, the two lists
        // would differ.
        String k = "ฟุตบอล,ดอกเบี้ย&x";
        String[] ids = new String[2];
        api.getRelateContentAPI(null, k, 5, v -> ids[0] = v.stream().map(c -> c.getId()).toList().toString());
        api.getContentListByRelated(null, k, v -> ids[1] = v.stream().map(c -> c.getId()).toList().toString());
        waitFor("both lists", () -> ids[0] != null && ids[1] != null);
        // Checked first, since two empty lists would also be equal.
        assertFalse(ids[0].equals("[]"));
        assertEquals(ids[0], ids[1]);
    }

    /** J19: the seek bar while the user drags its thumb. */
    @Test
    public void draggedThumbStaysUntilReleasedThenPlayerSeeks() throws Exception {
        play(in().putExtra("related_id", "1004"), "1004");
        SeekBar bar = a.findViewById(R.id.seek_bar);
        // The activity's seek listener is called directly, as a touch on the thumb would.
        a.mSeekBar.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        // 500 ms lets the playback timer tick while the thumb is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(30000, bar.getProgress()); // the playback timer leaves the dragged thumb alone
        a.mSeekBar.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At least 30000 because playback goes on after the seek.
        assertTrue(player().getCurrentPosition() >= 30000);
        assertTrue(bar.getProgress() >= 30000);
    }

    /** J19-J20: a photo item opened after a playing video, then the app goes to the background. */
    @Test
    public void photoItemAfterPlayingVideoThenLeavingSavesState() throws Exception {
        play(in().putExtra("content_id", "11").putExtra("content_type", 0), "1001");
        // The second other-news item is the photo content 1003.
        page(R.id.pager_other_news, 0).getChildAt(1).findViewById(R.id.image_news).performClick();
        shows("1003");
        // Passes if pausing, saving state and stopping throw nothing.
        c.pause().saveInstanceState(new Bundle()).stop();
    }

    /** J19: a video that cannot be loaded, or fails while preparing, is tried again; the UI thread never waits. */
    @Test
    public void videoErrorsLetPlaybackStartAgain() throws Exception {
        DataSource url = DataSource.toDataSource(seed("1004").getString("video"));
        open(in().putExtra("related_id", "1004"));
        shows("1004");
        surface(true); // nothing known for the URL: setDataSource fails
        assertEquals(View.GONE, a.findViewById(R.id.view_video_loading).getVisibility());
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(65000, -1)); // stays preparing
        surface(true);
        MediaPlayer first = player();
        assertEquals(State.PREPARING, shadowOf(first).getState());
        // An error while preparing drops the player and starts a new one on the same URL.
        shadowOf(first).invokeErrorListener(261, -1003);
        assertTrue(player() != first);
        assertEquals(State.PREPARING, shadowOf(player()).getState());
        surface(false); // left the screen; the error's restart waits for the next surface
        MediaPlayer second = player();
        Field holder = ContentDetailActivity.class.getDeclaredField("hasActiveHolder");
        holder.setAccessible(true);
        // The watchdog, after 3 s, sets hasActiveHolder and interrupts this thread.
        Thread main = Thread.currentThread();
        Thread dog = new Thread(() -> { // frees a UI thread stuck waiting, so the test can fail
            try {
                Thread.sleep(3000);
                holder.setBoolean(a, true);
                main.interrupt();
            } catch (Exception e) {
            }
        });
        long t = System.currentTimeMillis();
        dog.start();
        shadowOf(second).invokeErrorListener(261, -1003);
        // Stops the watchdog when the error returned in time; if it already fired, 3 s have passed
        // and the assertion fails.
        dog.interrupt();
        assertTrue("UI thread blocked", System.currentTimeMillis() - t < 3000);
        // The new surface lets the restart that waited go ahead, with a new player on the same
        // URL.
        surface(true);
        assertTrue(player() != second);
        assertEquals(State.PREPARING, shadowOf(player()).getState());
        assertEquals(url, shadowOf(player()).getDataSource());
    }

    /** J18, J23: opened by related_id, other news lists the whole page. */
    @Test
    public void relatedIdListsWholeOtherNewsAndTapSwapsItems() throws Exception {
        open(in().putExtra("related_id", "1004"));
        shows("1004");
        waitFor("other news", () -> ((ViewPager) a.findViewById(R.id.pager_other_news)).getAdapter() != null);
        assertEquals(title("1012"), slot(0, 0)); // newest news first, none taken out
        page(R.id.pager_other_news, 0).getChildAt(0).findViewById(R.id.image_news).performClick();
        shows("1012");
        // The tapped 1012 and the shown 1001 swap places.
        assertEquals(title("1001"), slot(0, 0));
        page(R.id.pager_other_news, 0).getChildAt(0).findViewById(R.id.image_news).performClick();
        shows("1001");
        assertEquals(title("1012"), slot(0, 0));
        // Tapping back restores the first order, with 1012 first and 1002 after it.
        assertEquals(title("1002"), slot(0, 1));
    }

    private SwipeRefreshLayout.OnRefreshListener refresher() throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The listener set on the container's SwipeRefreshLayout, read by reflection since
        // mListener is private.
        return (SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.container));
    }

    /** J23: a notification_id the server no longer has. */
    @Test
    public void missingDetailStopsRefreshSpinner() throws Exception {
        open(in().putExtra("notification_id", "9999")); // the server answers 404
        SwipeRefreshLayout s = a.findViewById(R.id.container);
        // The spinner is turned on first, so its stopping can be seen.
        s.setRefreshing(true);
        refresher().onRefresh();
        waitFor("spinner stops", () -> !s.isRefreshing());
    }

    /** J19: a detail answered after onDestroy (asked for here by a pull on the destroyed screen). */
    @Test
    public void detailArrivingAfterLeavingCrashesNothing() throws Exception {
        open(in().putExtra("related_id", "1001"));
        shows("1001");
        // The listener is taken before destroy, so the pull can be made on the destroyed screen.
        SwipeRefreshLayout.OnRefreshListener pull = refresher();
        c.pause().stop().destroy();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected rather than lost; the old handler comes
        // back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            pull.onRefresh();
            settle();
            // Gives callbacks posted after the request a moment to run.
            Thread.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(h);
        }
        // Compared with an empty list, so a failure prints the crashes.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
