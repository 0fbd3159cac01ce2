/*
 * Checks how EPGItem turns a list of programmes, keyed by day name and "H:mm" times, into today's
 * current programme, per-day lists and notification times. EPGItem reads the clock through
 * Calendar.getInstance(), so each test first calls at, which swaps the default time zone to fake
 * the local time of day. restoreZone puts the JVM's zone back after every test. guide builds a
 * fixed schedule for today plus one entry for tomorrow.
 */
package com.zalbeza.nationtv.live.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class EPGItemTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is the key for Calendar.SUNDAY.
     */
    static final String[] DAYS = {"อาทิตย์", "จันทร์", "อังคาร", "พุธ", "พฤหัส", "ศุกร์", "เสาร์"};
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time h:m:30 now (EPGItem reads Calendar.getInstance()); returns today's day key. */
    static String at(int h, int m) {
        long day = 86400000L;
        // Picks the zone offset that turns the current UTC time of day into h:m:30, wrapped into 0
        // up to one day. For example, with 18:59 wanted at 23:00 UTC, 68,370,000 minus 82,800,000
        // is -14,430,000, which wraps to 71,970,000. The :30 leaves half a minute before the
        // minute changes.
        long off = ((h * 3600000L + m * 60000L + 30000 - System.currentTimeMillis() % day) % day + day) % day;
        // Offsets over half a day become negative, so the 71,970,000 above is used as -14,430,000
        // and the offset stays within twelve hours either side of UTC.
        TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "T"));
        return DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    static String entry(String day, String id, String start, String end) {
        return "{\"id\":\"" + id + "\",\"name\":\"P" + id + "\",\"type\":\"news\",\"day\":\"" + day
                + "\",\"start_time\":\"" + start + "\",\"end_time\":\"" + end + "\"}";
    }

    static EPGItem guide(String today) throws Exception {
        // The day key after today, wrapping from Saturday back to Sunday.
        String other = DAYS[(java.util.Arrays.asList(DAYS).indexOf(today) + 1) % 7];
        return new EPGItem("[" + entry(today, "1", "18:00", "19:00") + "," + entry(today, "2", "19:00", "22:00")
                + "," + entry(today, "3", "22:00", "0:00") + "," + entry(other, "9", "0:00", "0:00") + "]");
    }

    @Test
    public void currentProgrammeIsTodaysHalfOpenWindow() throws Exception {
        // Each case is {hour, minute, expected id}, and 0 means no programme. Starts count and
        // ends do not: 19:00 gives 2, not 1. The "0:00" end of 3 acts as midnight, since 23:59
        // still gives 3.
        int[][] cases = {{18, 59, 1}, {19, 0, 2}, {21, 59, 2}, {22, 0, 3}, {23, 59, 3}, {17, 59, 0}};
        for (int[] c : cases) {
            EPGItem epg = guide(at(c[0], c[1]));
            assertEquals(c[0] + ":" + c[1], c[2] == 0 ? "" : "" + c[2], epg.getCurrentLiveProgramId());
        }
    }

    @Test
    public void dayKeysMapCalendarDays() throws Exception {
        EPGItem epg = guide(at(12, 0));
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) assertEquals(DAYS[d - 1], epg.getDayOfWeek(d));
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(3, epg.getPrograms(dow).size());
        assertEquals("19:00 - 22:00", epg.getPrograms(dow).get(1).getProgramTime());
        assertEquals("9", epg.getPrograms(dow % 7 + 1).get(0).getId());
        // The day after tomorrow has no entries and gives null, while the out-of-range day 8 gives
        // an empty list.
        assertNull(epg.getPrograms((dow + 1) % 7 + 1));
        assertEquals("", epg.getDayOfWeek(0));
        assertEquals(0, epg.getPrograms(8).size());
    }

    @Test
    public void notificationIdAndNextStart() throws Exception {
        String today = at(20, 0);
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        EPGItem epg = new EPGItem("[" + entry(today, "103", "19:00", "22:00") + "," + entry(today, "104", "21:15", "22:00") + "]");
        EPGItem.Program started = epg.getPrograms(dow).get(0), later = epg.getPrograms(dow).get(1);
        // The id is day, programme id and start minute run together: on day 3 that is "3" + "103"
        // + "1140", or 31031140.
        assertEquals(Integer.parseInt(dow + "103" + (19 * 60)), started.getNotificationId());
        long now = System.currentTimeMillis();
        // later today: within the hour and a quarter; already started today: next week
        assertNext(later.getNotificationTimeMillis(), now, dow, 21, 15);
        // It is 20:00:30 now, so the 21:15 start is 74.5 minutes ahead.
        assertTrue(later.getNotificationTimeMillis() - now < 76 * 60000L);
        assertNext(started.getNotificationTimeMillis(), now, dow, 19, 0);
        // The 19:00 start has passed today, so the next one is a week away, less one hour and a
        // bit.
        assertTrue(started.getNotificationTimeMillis() - now > 6 * 86400000L);
    }

    static void assertNext(long when, long now, int dow, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        assertEquals(dow, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(h, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(m, c.get(Calendar.MINUTE));
        // The time must be in the future and at most a week ahead.
        assertTrue(when > now && when <= now + 7 * 86400000L);
    }
}
