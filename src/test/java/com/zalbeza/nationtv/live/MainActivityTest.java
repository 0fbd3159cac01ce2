/*
 * Drives MainActivity end to end under Robolectric against the HTTP service that API points at,
 * also reading expected values from that service. Each test builds the activity through start,
 * which resets the shared AccountInformation singleton, puts the news categories into default
 * preferences and registers a fake media source for STREAM. Two shadows give SurfaceView and
 * VideoView a holder with a real Surface. Helpers set the local clock (at), find visible rows,
 * simulate a pull and run animations (settle), while streamRequests swaps the HttpManager's
 * service for a proxy that rewrites request arguments. tearDown restores the time zone and
 * destroys the last activity.
 */
package com.zalbeza.nationtv.live;

import static com.zalbeza.nationtv.live.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalbeza.nationtv.live.adapter.EPGPagerAdapter;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.EPGItem;
import com.zalbeza.nationtv.live.data.HttpManager;
import com.zalbeza.nationtv.live.data.HttpService;
import com.zalbeza.nationtv.live.data.RelateContentItem;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Both shadows are listed so every SurfaceView and VideoView the activity inflates gets the
 * replacement holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.SurfaceShadow.class, MainActivityTest.VideoShadow.class})
public class MainActivityTest {
    /** The host's surface: Robolectric's fake holder has none, a device's always has one. */
    @Implements(VideoView.class)
    public static class VideoShadow extends SurfaceShadow {
    }

    // getHolder and getFakeSurfaceHolder return the same instance, so the callbacks the app
    // registers through getHolder are the ones a test can fire by hand.
    @Implements(SurfaceView.class)
    public static class SurfaceShadow extends ShadowSurfaceView {
        /**
         * One holder per shadow, hence per view; its Surface is made once, backed by a
         * SurfaceTexture, and returned on every call.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    // start registers this source with ShadowMediaPlayer, and the first live-stream test expects
    // the player's data source to be exactly this URL.
    static final String STREAM = "http://cms.mobile-backend.example/live/playlist.m3u8";
    // Fetched on the first start and reused by later starts while the class stays loaded.
    static String categories;
    // Captured when the test instance is created, before any at call, so tearDown can put the
    // default zone back.
    final TimeZone zone = TimeZone.getDefault();
    // Every MediaPlayer created during the test, in creation order, filled by the create listener
    // set in start.
    final List<MediaPlayer> players = new ArrayList<>();
    ActivityController<MainActivity> ctl;
    MainActivity act;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // The activity's pause, stop and destroy hooks run before the next test builds its own.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    // Reads the whole response body as UTF-8 text.
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Local time of the JVM at hour:30 today (some day), so the EPG's current programme is known. */
    static void at(int hour) {
        // The current minute of the UTC day, from 0 to 1439.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // The offset in minutes that makes local time hour:30, folded into 0..1439 because Java's
        // % can be negative. Example: hour 20 at 05:10 UTC gives 1230 - 310 = 920 (+15:20); at
        // 22:00 UTC it gives 1230 - 1320 = -90, folded to 1350 (+22:30), and 22:00 plus 22:30
        // wraps to 20:30 the next day.
        int off = ((hour * 60 + 30 - utc) % 1440 + 1440) % 1440;
        // Calendar.getInstance and anything else using the default zone now sees the shifted time
        // until tearDown restores it.
        TimeZone.setDefault(new SimpleTimeZone(off * 60000, "T"));
    }

    // Builds a fresh MainActivity for a member, or for a guest with no name when email is null,
    // after destroying any activity an earlier start left.
    MainActivity start(String email, Intent intent) throws Exception {
        if (ctl != null) ctl.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        AccountInformation a = AccountInformation.getInstance();
        // The singleton outlives activities, so whatever an earlier start or test left in it is
        // cleared before the account fields are set.
        a.clear(app);
        a.setEmail(email);
        a.setName(email == null ? null : "Tester");
        a.setFacebookId("");
        a.setAutoLoginItem(null);
        if (categories == null) categories = get(new API().getNewsCategoryAPI());
        // commit writes synchronously, so the categories are in preferences before the activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(API.CATEGORY, categories).commit();
        // MediaInfo(60000, 0): a player given this source reports a 60000 ms duration and prepares
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects every player the app creates, including the one a quality switch adds.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // setup runs create through resume and makes the window visible, so views are laid out
        // before tests query them.
        ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return act = ctl.get();
    }

    // nanoTime makes the address differ on every call.
    static String member() {
        return "m" + System.nanoTime() + "@example.com";
    }

    <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    // The most recently created player; it throws IndexOutOfBoundsException when there is none,
    // which is why the waits check players.isEmpty first.
    ShadowMediaPlayer player() {
        return shadowOf(players.get(players.size() - 1));
    }

    @Test
    public void j6_liveStreamPlaysAfterTheAd() throws Exception {
        start(member(), null);
        SurfaceView surface = v(R.id.player_surface);
        waitFor("the ad's end to show the surface", () -> surface.getVisibility() == View.VISIBLE);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric never creates the surface, so each registered callback is told
        // surfaceCreated by hand; the list is copied in case a callback adds or removes callbacks
        // during the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        waitFor("the stream to play", () -> !players.isEmpty() && player().getState() == State.STARTED);
        assertEquals(DataSource.toDataSource(STREAM), player().getDataSource());
        View control = v(R.id.button_control_player);
        assertTrue(control.isSelected());
        assertTrue(v(R.id.button_sd_player).isSelected());
        // Selected means playing: each click toggles between STARTED and PAUSED.
        control.performClick();
        assertEquals(State.PAUSED, player().getState());
        assertFalse(control.isSelected());
        control.performClick();
        assertEquals(State.STARTED, player().getState());
        v(R.id.button_hd_player).performClick();
        // HD creates a second player; the first must have been released, which ShadowMediaPlayer
        // reports as END.
        waitFor("HD to play", () -> players.size() == 2 && player().getState() == State.STARTED);
        assertTrue(v(R.id.button_hd_player).isSelected());
        assertFalse(v(R.id.button_sd_player).isSelected());
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }

    /** The app always asks for "Nation", which the stand-in has; the request is re-keyed to one it refuses. The bar hides. */
    @Test
    public void j6_refusedStreamShowsTheErrorDialog() throws Exception {
        // The proxy keeps the first argument and replaces the second, so no player is ever created
        // for a refused request.
        streamRequests(a -> new Object[] {a[0], "NoSuchChannel"});
        try {
            start(member(), null);
            v(R.id.button_sd_player).performClick();
            waitFor("the error dialog", () -> dialog() != null);
            assertEquals("Error", shadowOf(dialog()).getTitle().toString());
            assertEquals("Not Connection..", shadowOf(dialog()).getMessage().toString());
            assertTrue(players.isEmpty());
            assertEquals(View.GONE, v(R.id.view_progress_live).getVisibility());
            // a network failure (the request sent to a closed port) shows the same dialog
            ShadowAlertDialog.reset();
            // A request to port 9 on the local host is normally refused on connect, giving a
            // network error instead of a server refusal.
            streamRequests(a -> new Object[] {"http://127.0.0.1:9/", a[1]});
            v(R.id.button_hd_player).performClick();
            waitFor("the error dialog", () -> dialog() != null);
            assertEquals("Not Connection..", shadowOf(dialog()).getMessage().toString());
            assertEquals(View.GONE, v(R.id.view_progress_live).getVisibility());
        } finally {
            // The real service goes back even when an assertion fails, as HttpManager's instance
            // is shared with later tests.
            streamRequests(null);
        }
    }

    // Captured on the first swap only, so every proxy forwards to the original service and never
    // to an earlier proxy.
    private static HttpService realService;

    /** The app's stream requests go to the real service with the arguments the function gives; null puts the real service back. */
    private static void streamRequests(java.util.function.UnaryOperator<Object[]> args) throws Exception {
        // The field is private, so it is opened with setAccessible before being replaced.
        Field service = HttpManager.class.getDeclaredField("service");
        service.setAccessible(true);
        if (realService == null) realService = HttpManager.getInstance().getService();
        // Each call on the proxy passes its argument array through the function and invokes the
        // same Method on the real service with the array it returns, so the function may record or
        // edit arguments but must return ones the method accepts.
        service.set(HttpManager.getInstance(), args == null ? realService : Proxy.newProxyInstance(HttpService.class.getClassLoader(),
                new Class<?>[] {HttpService.class}, (p, m, a) -> m.invoke(realService, args.apply(a))));
    }

    /** Each quality button's choice goes with its stream request: M for SD, H for HD. */
    @Test
    public void j6_qualityButtonsAskForTheirQuality() throws Exception {
        List<String> asked = new ArrayList<>();
        // Records each request's arguments as text and passes them on unchanged.
        streamRequests(a -> { asked.add(Arrays.toString(a)); return a; });
        try {
            start(member(), null);
            v(R.id.button_sd_player).performClick();
            v(R.id.button_hd_player).performClick();
            // Two players show both requests completed before the record is checked.
            waitFor("both streams", () -> players.size() == 2);
            // The message is the whole record, so a failure shows what was asked.
            assertTrue(asked.toString(), asked.size() == 2 && asked.get(0).contains("quality=M") && asked.get(1).contains("quality=H"));
        } finally {
            streamRequests(null);
        }
    }

    @Test
    public void j7_liveProgrammeFromTheGuide() throws Exception {
        // At 20:30 local time the guide's current programme is the one checked below.
        at(20);
        start(member(), null);
        waitFor("the live programme", () -> text(R.id.text_channel_title).equals("สนทนาประเด็นร้อน"));
        assertEquals(act.getString(R.string.announcer_th) + ": สมศักดิ์ มั่นคง", text(R.id.text_channel_announcer));
        assertEquals("รายการสนทนาประเด็นร้อนกับแขกรับเชิญ", text(R.id.text_channel_description));
        // The expected stars come from programme 103's detail on the server at test time.
        int rate = new JSONObject(get(new API().getProgramDetail("103"))).getInt("rate");
        assertEquals(rate, stars());
        assertEquals(View.VISIBLE, v(R.id.view_panel_share_buttons).getVisibility());
        // The thumbnail loads asynchronously; a BitmapDrawable shows an image was decoded and set.
        waitFor("the thumbnail", () -> ((ImageView) v(R.id.image_channel_thumbnail)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void j8_tabsListTheCategoriesAndOpenThem() throws Exception {
        start(member(), null);
        ListView list = v(R.id.list_news_program);
        assertEquals(4, list.getChildCount());
        assertEquals("การเมือง", rowText(list, 1, R.id.text_category_name));
        // performItemClick calls the list's item click listener as a tap would;
        // getNextStartedActivity then pops the intent that click started.
        shadowOf(list).performItemClick(1);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("content_id"));
        assertEquals(0, i.getIntExtra("content_type", -1));
        v(R.id.button_program).performClick();
        // settle lets the list relayout after the tab switch, so getChildCount counts the new
        // rows.
        settle();
        assertEquals(6, list.getChildCount());
        assertEquals("สนทนาประเด็นร้อน", rowText(list, 2, R.id.text_category_name));
        shadowOf(list).performItemClick(2);
        i = shadowOf(act).getNextStartedActivity();
        assertEquals("103", i.getStringExtra("content_id"));
        assertEquals(1, i.getIntExtra("content_type", -1));
        v(R.id.button_options).performClick();
        settle();
        assertEquals(1, list.getChildCount());
        assertEquals("ออกจากระบบ", rowText(list, 0, R.id.text_category_name));
    }

    @Test
    public void j9_guideHasSevenDaysAndOpensOnToday() throws Exception {
        at(20);
        start(member(), null);
        ViewPager pager = v(R.id.view_right_drawer);
        EPGPagerAdapter pages = (EPGPagerAdapter) pager.getAdapter();
        // Page titles are empty until the guide arrives, so a non-empty first title means it has
        // loaded.
        waitFor("the guide", () -> pages.getPageTitle(0).length() > 0);
        assertEquals(7, pages.getCount());
        // Page d is day d of the week with Sunday first, which is why openGuide expects
        // DAY_OF_WEEK - 1 as today's page.
        String[] days = {"อาทิตย์", "จันทร์", "อังคาร", "พุธ", "พฤหัส", "ศุกร์", "เสาร์"};
        for (int d = 0; d < 7; d++) assertEquals(days[d], pages.getPageTitle(d));
        // the title strip names the day of the page shown, before and after the guide opens on today
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        settle();
        assertEquals(days[0], ((TextView) strip.getChildAt(1)).getText().toString());
        ListView list = openGuide();
        assertEquals(days[pager.getCurrentItem()], ((TextView) strip.getChildAt(1)).getText().toString());
        // At 20:30 today's list has 5 rows at weekends and 6 on weekdays, the on-air programme at
        // the row onAir gives.
        assertEquals(weekend() ? 5 : 6, list.getCount());
        assertEquals(weekend() ? "18:00 - 22:00" : "19:00 - 22:00", rowText(list, onAir(), R.id.text_epg_time));
        assertEquals("สนทนาประเด็นร้อน", rowText(list, onAir(), R.id.text_epg_name));
        // another day's page lists that day's programmes
        pager.setCurrentItem(weekend() ? 2 : 0);
        settle();
        assertEquals(weekend() ? "5:00 - 9:00" : "6:00 - 12:00", rowText(shownDay(), 1, R.id.text_epg_time));
        assertEquals(weekend() ? "ข่าวเช้าทันโลก" : "ข่าวสุดสัปดาห์", rowText(shownDay(), 1, R.id.text_epg_name));
        // a second MainActivity over this one (a reminder's notification opens the app again) has its own guide
        ActivityController<MainActivity> first = ctl;
        // Clearing ctl stops start from destroying the first activity, so both live at once until
        // the last line destroys the first.
        ctl = null;
        start(member(), null);
        assertEquals(weekend() ? 5 : 6, openGuide().getCount());
        first.pause().stop().destroy();
    }

    /** Opens the guide drawer at 20:30 local time: today's page, on the programme on air. */
    ListView openGuide() {
        // The clock icon opens the right drawer, which start leaves closed.
        v(R.id.image_program_time).performClick();
        settle();
        assertTrue(((DrawerLayout) v(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        // Today's page index is DAY_OF_WEEK - 1: Sunday 0 to Saturday 6, in the zone at set.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, ((ViewPager) v(R.id.view_right_drawer)).getCurrentItem());
        assertEquals(onAir(), shownDay().getSelectedItemPosition());
        return shownDay();
    }

    static boolean weekend() {
        // Uses the default zone, so after at it gives the shifted local day, which may differ from
        // the UTC day.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    // The row of the 20:30 programme in today's list; only meaningful after at(20).
    static int onAir() {
        return weekend() ? 3 : 4;
    }

    // The pager keeps neighbouring pages as children; the page on screen is the one whose left
    // edge equals the scroll offset. Returns null when no page sits there.
    ListView shownDay() {
        ViewPager pager = v(R.id.view_right_drawer);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof ListView && pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ListView) pager.getChildAt(i);
        return null;
    }

    static View row(ListView list, int position) {
        // getChildAt counts only rows on screen, so the adapter position is shifted by the first
        // visible one; a position off screen gives null and the caller fails with
        // NullPointerException.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void j10_reminderSchedulesTheAlarmAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        at(20);
        start(member(), null);
        ListView list = openGuide();
        // Row 1 is never the on-air row, which is 3 or 4.
        EPGItem.Program prog = (EPGItem.Program) list.getAdapter().getItem(1);
        View alert = row(list, 1).findViewById(R.id.image_set_alert);
        assertFalse(alert.isSelected());
        alert.performClick();
        assertTrue(alert.isSelected());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger must fall on today's weekday at the programme's start, later than now and at
        // most a week ahead, so a start time already past today can only land on the same weekday
        // next week.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), when.get(Calendar.DAY_OF_WEEK));
        // Hours unpadded and minutes two digits, matching start times such as 6:00.
        assertEquals(prog.getStartTime(), when.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", when.get(Calendar.MINUTE)));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 86400000L);
        // rebinding keeps it selected, also when rows are recycled for other programmes
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        settle();
        assertTrue(row(list, 1).findViewById(R.id.image_set_alert).isSelected());
        // Binding row 2 into a view made for row 1 must clear the selection and binding row 1
        // again must set it, so the state is set on every bind rather than left from the recycled
        // view.
        View spare = list.getAdapter().getView(1, null, list);
        assertFalse(list.getAdapter().getView(2, spare, list).findViewById(R.id.image_set_alert).isSelected());
        assertTrue(list.getAdapter().getView(1, spare, list).findViewById(R.id.image_set_alert).isSelected());
        // the alarm's broadcast reaches AlarmReceiver
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(prog.getName(), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(prog.getProgramTime(), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Looked up again because the rebinding above may have replaced the row's view.
        alert = row(list, 1).findViewById(R.id.image_set_alert);
        alert.performClick();
        assertFalse(alert.isSelected());
        // A second click cancels the alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void j11_searchShowsResultsRefreshesAndOpensOne() throws Exception {
        start(member(), null);
        ListView list = search("น้ำท่วม");
        // Results load asynchronously; the count reaching 3 means they are in.
        waitFor("the results", () -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("1004", "1015", "1020"), ids(list));
        assertEquals(View.GONE, v(R.id.text_not_found).getVisibility());
        SwipeRefreshLayout swipe = v(R.id.swipe_refresh_list);
        pull(swipe);
        // The refresh starts as soon as the pull ends and is over once isRefreshing turns false.
        assertTrue(swipe.isRefreshing());
        waitFor("the refreshed results", () -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("1004", "1015", "1020"), ids(list));
        shadowOf(list).performItemClick(1);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), i.getComponent().getClassName());
        // Search results open the detail by related_id, while category rows use content_id.
        assertEquals("1015", i.getStringExtra("related_id"));
        // The second search reuses the same list view; a word with no results empties its adapter
        // and shows the not-found text.
        search("ดาวอังคาร");
        waitFor("not found", () -> v(R.id.text_not_found).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    // Opens the search field, types the word and fires the IME search action as the keyboard's
    // search key would.
    ListView search(String word) {
        v(R.id.image_search).performClick();
        EditText edit = v(R.id.edit_text_search_news);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, v(R.id.view_related_news).getVisibility());
        return v(R.id.list_related_news);
    }

    // Reads ids from the adapter, not the row views, so rows off screen count too.
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(((RelateContentItem) list.getAdapter().getItem(i)).getVideoId());
        return ids;
    }

    // A synthetic drag from y=20 down to y=600 in 40-pixel steps, 40 ms apart, released at 700 ms;
    // every event carries the same down time t as its gesture start.
    void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric runs view animations itself and never calls View.onAnimationEnd, which a device
        // does and the spinner waits for before it reports the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReflectionHelpers.callInstanceMethod(((ViewGroup) v).getChildAt(1), "onAnimationEnd");
    }

    @Test
    public void j12_notificationsListTintOpenAndMarkRead() throws Exception {
        start(member(), null);
        // Row 0 of the category list opens the notifications panel.
        shadowOf((ListView) v(R.id.list_news_program)).performItemClick(0);
        assertEquals(View.VISIBLE, v(R.id.view_notifications).getVisibility());
        ListView list = v(R.id.list_notifications);
        waitFor("the notifications", () -> list.getChildCount() == 3);
        assertEquals("ด่วน! กกต. ประกาศวันเลือกตั้งท้องถิ่น", rowText(list, 0, R.id.text_notification_title));
        // Unread rows have this colour as a ColorDrawable background; a read row has colour 0.
        int unread = act.getResources().getColor(R.color.unread);
        assertEquals(unread, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        shadowOf(list).performItemClick(0);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1002", i.getStringExtra("related_id"));
        // After this stop, restart and resume, the test expects row 0, opened above, to show as
        // read while row 1 stays unread.
        ctl.pause().stop().restart().start().resume();
        settle();
        assertEquals(0, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(unread, ((ColorDrawable) row(list, 1).getBackground()).getColor());
        // a notification's intent opens its detail
        start(member(), new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification_id", "1016"));
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1016", i.getStringExtra("related_id"));
    }

    @Test
    public void j13_quizChoicesAnswerAndNoQuiz() throws Exception {
        // The programme on air at 13:30 has no quiz: the button raises a dialog and the quiz view
        // stays hidden.
        at(13);
        start(member(), null);
        waitFor("the live programme", () -> text(R.id.text_channel_title).equals("อัปเดตข่าวด่วน"));
        v(R.id.buttonQuiz).performClick();
        waitFor("the no-quiz dialog", () -> dialog() != null);
        assertEquals("ขออภัย", shadowOf(dialog()).getTitle().toString());
        assertEquals(View.GONE, v(R.id.view_questionaire).getVisibility());
        at(20);
        start(member(), null);
        waitFor("the live programme", () -> text(R.id.text_channel_title).equals("สนทนาประเด็นร้อน"));
        // The nation button shows the additional buttons, the quiz button among them, before the
        // quiz is opened.
        v(R.id.button_nation).performClick();
        v(R.id.buttonQuiz).performClick();
        waitFor("the quiz", () -> v(R.id.view_questionaire).getVisibility() == View.VISIBLE);
        assertEquals("คุณคิดว่าควรจัดการเลือกตั้งท้องถิ่นเมื่อใด", text(R.id.text_quiz_title));
        ListView choices = v(R.id.list_question_choice);
        assertEquals(3, choices.getAdapter().getCount());
        assertEquals("ปีหน้า", choices.getAdapter().getItem(1));
        shadowOf(choices).performItemClick(0);
        v(R.id.button_send_answer).performClick();
        waitFor("the answer's dialog", () -> dialog() != null && "ตอบถูกต้อง!".equals(String.valueOf(shadowOf(dialog()).getTitle())));
    }

    @Test
    public void j14_ratingTheLiveProgrammeShowsTheNewStars() throws Exception {
        // 23:30 puts the programme checked below on air.
        at(23);
        start(member(), null);
        waitFor("the live programme", () -> text(R.id.text_channel_title).equals("ข่าวรอบดึก"));
        int before = stars();
        // Rates 1 when the stars are at least 3 and 5 otherwise, so the chosen star always differs
        // from the current count.
        rate(before >= 3 ? R.id.button_rating_1 : R.id.button_rating_5);
        assertEquals("ทำรายการเรียบร้อย", shadowOf(dialog()).getTitle().toString());
        ok();
        assertEquals(View.GONE, v(R.id.view_rating_content).getVisibility());
        // The expected stars are read from the server after the rating, so the check holds
        // whatever the server stores.
        int after = new JSONObject(get(new API().getProgramDetail("106"))).getInt("rate");
        waitFor("the new stars", () -> stars() == after);
        // A second rating by the same member is refused with the already-rated message.
        rate(R.id.button_rating_3);
        assertEquals("คุณได้ให้คะแนนรายการนี้ไปแล้ว (already rated)", shadowOf(dialog()).getMessage().toString());
    }

    // Clears the last dialog, opens the rating popup, picks the star, submits and waits for the
    // reply dialog.
    void rate(int star) {
        ShadowAlertDialog.reset();
        v(R.id.buttonRating).performClick();
        assertEquals(View.VISIBLE, v(R.id.view_rating_content).getVisibility());
        assertEquals(text(R.id.text_channel_title), text(R.id.text_popup_rating_content_title));
        v(star).performClick();
        // The first star's grandparent is the popup box; its last child is clicked to submit.
        ViewGroup box = (ViewGroup) v(R.id.button_rating_1).getParent().getParent();
        box.getChildAt(box.getChildCount() - 1).performClick();
        waitFor("the rating's dialog", () -> dialog() != null);
    }

    // Counts the selected star views in the live rating row.
    int stars() {
        LinearLayout row = v(R.id.layout_live_rating_stars);
        int n = 0;
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i).isSelected()) n++;
        return n;
    }

    @Test
    public void j15_shareLeavesTheApp() throws Exception {
        at(20);
        start(member(), null);
        waitFor("the share panel", () -> v(R.id.view_panel_share_buttons).getVisibility() == View.VISIBLE);
        v(R.id.button_facebook).performClick();
        // Each share button first raises a dialog; ok presses its positive button, after which the
        // view intent is started.
        ok();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The data must be Facebook's sharer page with the shared http link as its u parameter.
        assertTrue(i.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=http"));
        v(R.id.button_twitter).performClick();
        ok();
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The Twitter intent's text parameter is the programme title.
        assertEquals("สนทนาประเด็นร้อน", i.getData().getQueryParameter("text"));
    }

    @Test
    public void j16_chatBoardFeedForMembersDialogForGuests() throws Exception {
        at(20);
        start(member(), null);
        waitFor("the live programme", () -> text(R.id.text_channel_title).equals("สนทนาประเด็นร้อน"));
        v(R.id.button_nation).performClick();
        assertEquals(View.VISIBLE, v(R.id.view_additional_buttons).getVisibility());
        v(R.id.buttonChat).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ChatSocketActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("103", i.getStringExtra("content_id"));
        v(R.id.buttonBoard).performClick();
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(NationBoardActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("103", i.getStringExtra("content_id"));
        v(R.id.buttonFeed).performClick();
        assertEquals(NationTwitterFeedActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, v(R.id.button_settings).getVisibility());
        // A null email makes start set up a guest, with no name.
        start(null, null);
        waitFor("the live programme", () -> text(R.id.text_channel_title).equals("สนทนาประเด็นร้อน"));
        for (int id : new int[] {R.id.buttonChat, R.id.buttonBoard, R.id.buttonQuiz, R.id.buttonRating, R.id.buttonFeed, R.id.button_settings}) {
            // Reset before each click, so the dialog checked is the one this click raised; no
            // button may start an activity.
            ShadowAlertDialog.reset();
            v(id).performClick();
            assertEquals(act.getString(R.string.sorry_th), shadowOf(dialog()).getTitle().toString());
            assertEquals(act.getString(R.string.guest_login_deny_th), shadowOf(dialog()).getMessage().toString());
            assertNull(shadowOf(act).getNextStartedActivity());
        }
    }

    @Test
    public void j17_landscapeIsFullscreenAndBackClosesLayers() throws Exception {
        at(20);
        start(member(), null);
        waitFor("the ad's end", () -> v(R.id.player_surface).getVisibility() == View.VISIBLE);
        openGuide();
        act.onBackPressed();
        // The + prefix applies the qualifier over the current ones; rotate recreates the activity,
        // so views are looked up again below.
        rotate("+land");
        DrawerLayout drawer = v(R.id.drawer_layout);
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, v(R.id.view_navigation).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.RIGHT));
        assertEquals(View.VISIBLE, v(R.id.player_surface).getVisibility());
        settle();
        View frame = v(R.id.ratioFrameLayout);
        // In landscape the video frame fills its parent's height.
        assertEquals(((View) frame.getParent()).getHeight(), frame.getHeight());
        rotate("+port");
        drawer = v(R.id.drawer_layout);
        assertEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, v(R.id.view_navigation).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        settle();
        frame = v(R.id.ratioFrameLayout);
        // In portrait the frame is 16:9 with integer division: 1080 wide gives 1080 * 9 / 16 =
        // 607.
        assertEquals(frame.getWidth() * 9 / 16, frame.getHeight());
        // Back: innermost layer first
        shadowOf((ListView) v(R.id.list_news_program)).performItemClick(0);
        search("น้ำท่วม");
        openGuide();
        act.onBackPressed();
        assertEquals(View.GONE, v(R.id.view_related_news).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.view_notifications).getVisibility());
        act.onBackPressed();
        assertEquals(View.GONE, v(R.id.view_notifications).getVisibility());
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        act.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(act.isFinishing());
        // With nothing left open, back finishes the activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /** Runs the main looper with its clock moving, for animations (drawers, pull to refresh). */
    void settle() {
        View root = act.getWindow().getDecorView();
        // Runs everything already due before the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        // An off-screen canvas the size of the decor view, so each step can draw a frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The attach info's drawing time is set to the shadow clock so animations draw at the
            // advanced time; 100 steps of 20 ms cover two seconds.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    // Presses the latest dialog's positive button and runs the queued work it posts; a
    // NullPointerException means no dialog was shown.
    void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity has no configChanges: the rotation recreates it, and the new window is shown. */
    void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // configurationChange returns the recreated activity; visible attaches its window so views
        // are laid out again.
        act = ctl.configurationChange().visible().get();
    }

    // The latest AlertDialog shown, or null after ShadowAlertDialog.reset.
    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Each getEPG listener is told once, not again on a later call (J7, J9). */
    @Test
    public void epgListenersAreToldOnce() {
        // told[i] counts calls to the i-th listener; both must end at exactly 1, so the second
        // getEPG call must not tell the first listener again.
        int[] told = new int[2];
        for (int n = 0; n < 2; n++) {
            final int i = n;
            AccountInformation.getInstance().getEPG(new AccountInformation.OnInformationListener() {
                public void onEPGReady() { told[i]++; }
                public void onConnectionError(int error, String url) { }
            });
            // Each listener is waited for before the next is registered, so the second call comes
            // after the guide has loaded once.
            waitFor("the guide", () -> told[i] > 0);
        }
        assertArrayEquals(new int[] {1, 1}, told);
    }
}
