/*
 * Holds a weekly broadcast schedule parsed from a JSON array, grouped into lists by day label, and
 * finds the program on air now. The constructor passes each element to addProgram, which builds a
 * Program and appends it under the element's "day" string. getPrograms maps a Calendar day
 * constant to one of the seven labels to look up that list, and getCurrentProgram scans today's
 * list for the first Program whose isInTime holds. Each Program turns its "HH:MM" times into
 * minutes of the day and derives a notification id and a next-start time.
 */
package com.zalbeza.nationtv.live.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGItem {

    /**
     * Keyed by the exact "day" text from the JSON; only keys equal to one of the seven labels
     * below can be reached through getPrograms. Each list keeps JSON order.
     */
    private HashMap<String, ArrayList<Program>> epg = new HashMap<>();

    /**
     * These labels must match the "day" values exactly, since both the map lookup and Program.day
     * depend on string equality with them.
     */
    public static String MONDAY = "จันทร์";
    public static String TUESDAY = "อังคาร";
    public static String WEDNESDAY = "พุธ";
    public static String THURSDAY = "พฤหัส";
    public static String FRIDAY = "ศุกร์";
    public static String SATURDAY = "เสาร์";
    public static String SUNDAY = "อาทิตย์";

    public EPGItem(String content) throws JSONException {
        // Invalid array text, or an element that is not an object, throws out of the constructor,
        // so no EPGItem is made.
        JSONArray _data = new JSONArray(content);
        for (int i = 0; i < _data.length(); i++) {
            addProgram(_data.getJSONObject(i));
        }

    }

    protected void addProgram(JSONObject json) {
        // The Program is built before "day" is read; if "day" is missing, the catch skips the rest
        // and the program never enters the map.
        Program program = new Program(json);
        String dayOfWeek = null;
        try {
            dayOfWeek = json.getString("day");
            ArrayList<Program> programList = epg.get(dayOfWeek);
            if (programList == null) {
                programList = new ArrayList<Program>();
            }
            programList.add(program);
            // Putting the list back matters only for a new list; for an existing one it stores the
            // same reference again.
            epg.put(dayOfWeek,programList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" rather than null when nothing is airing, so callers can compare strings without a
     * null check.
     */
    public String getCurrentLiveProgramId() {
        Program live = getCurrentProgram();
        if (live == null) {
            return "";
        }
        return live.getId();
    }

    protected Program getCurrentProgram() {
        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7) in the default time
        // zone.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        ArrayList<Program> programs = getPrograms(day);
        // no programs listed for today
        if (programs == null) {
            return null;
        }
        // The first match in list order wins, so overlapping slots resolve to the one that came
        // earlier in the JSON.
        for (int i = 0; i < programs.size(); i++) {
            Program program = programs.get(i);
            if (program.isInTime()) {
                return program;
            }
        }
        return null;
    }

    /**
     * Returns the label for a Calendar day constant, or "" for a value outside 1 to 7.
     */
    public String getDayOfWeek(int iDayOfWeek) {
        String dayOfWeek = "";
        switch (iDayOfWeek) {
            case Calendar.SUNDAY:
                dayOfWeek = SUNDAY;
                break;
            case Calendar.MONDAY:
                dayOfWeek = MONDAY;
                break;
            case Calendar.TUESDAY:
                dayOfWeek = TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                dayOfWeek = THURSDAY;
                break;
            case Calendar.FRIDAY:
                dayOfWeek = FRIDAY;
                break;
            case Calendar.SATURDAY:
                dayOfWeek = SATURDAY;
                break;
        }
        return dayOfWeek;
    }

    /**
     * For a valid day with no entries, the map lookup yields null, while an out-of-range value
     * yields a new empty list, so callers see two different "nothing" results.
     */
    public ArrayList<Program> getPrograms(int iDayOfWeek) {
        ArrayList<Program> programs = null;
        switch (iDayOfWeek) {
            case Calendar.SUNDAY:
                programs = epg.get(SUNDAY);
                break;
            case Calendar.MONDAY:
                programs = epg.get(MONDAY);
                break;
            case Calendar.TUESDAY:
                programs = epg.get(TUESDAY);
                break;
            case Calendar.WEDNESDAY:
                programs = epg.get(WEDNESDAY);
                break;
            case Calendar.THURSDAY:
                programs = epg.get(THURSDAY);
                break;
            case Calendar.FRIDAY:
                programs = epg.get(FRIDAY);
                break;
            case Calendar.SATURDAY:
                programs = epg.get(SATURDAY);
                break;
            default:
                programs = new ArrayList<>();
                break;
        }
        return programs;
    }

    public class Program {
        private String startTime;
        private String endTime;
        private String id;
        private String name;

        private String type;

        /**
         * Minutes since midnight; "21:15" gives 21*60+15 = 1275.
         */
        private int start;
        private int end;
        /**
         * Calendar day constant derived from the "day" label; it stays 0 when the label matches
         * none of the seven.
         */
        private int day;
        private int notificationId;


        public Program(JSONObject _data) {
            try {
                this.startTime = _data.getString("start_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.endTime = _data.getString("end_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.id = _data.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.name = _data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.type = _data.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.start = convertTime(this.startTime);
            this.end = convertTime(this.endTime);

            String dayOfWeek = "";
            try {
                dayOfWeek = _data.getString("day");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (dayOfWeek.equals(SUNDAY)) {
                this.day = Calendar.SUNDAY;
            } else if (dayOfWeek.equals(MONDAY)) {
                this.day = Calendar.MONDAY;
            } else if (dayOfWeek.equals(TUESDAY)) {
                this.day = Calendar.TUESDAY;
            } else if (dayOfWeek.equals(WEDNESDAY)) {
                this.day = Calendar.WEDNESDAY;
            } else if (dayOfWeek.equals(THURSDAY)) {
                this.day = Calendar.THURSDAY;
            } else if (dayOfWeek.equals(FRIDAY)) {
                this.day = Calendar.FRIDAY;
            } else if (dayOfWeek.equals(SATURDAY)) {
                this.day = Calendar.SATURDAY;
            }

            try {
                // day is an int but id is a String, so + joins text: day 2, id "15" and start 540
                // give "215540", parsed as 215540. Non-digit ids or results beyond the int range
                // throw, are caught, and leave notificationId at 0.
                notificationId = Integer.parseInt(this.day + this.id + this.start);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects "H:MM" or "HH:MM"; "09:30" yields 9*60+30 = 570. Text without a colon or with
         * non-digit parts throws.
         */
        public int convertTime(String time) {
            String[] split = time.split(":");
            return Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isInTime() {
            boolean inTime = false;
            Calendar currentTime = Calendar.getInstance();
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            int minute = currentTime.get(Calendar.MINUTE);
            int nowTimeCheck = (hour * 60) + minute;
            // An end of 0, as from "00:00", means the slot runs to midnight: with start 1380
            // ("23:00") it matches from 23:00 to 23:59. Otherwise the range includes start and
            // excludes end.
            if (this.end > 0) {
                if (nowTimeCheck >= this.start && nowTimeCheck < this.end) {
                    return true;
                }
            } else if (nowTimeCheck >= this.start) {
                return true;
            }
            return inTime;
        }

        public String getProgramTime() {
            return getStartTime() + " - " + getEndTime();
        }

        public int getNotificationId() {
            return notificationId;
        }

        public long getNotificationTimeMillis() {
            Calendar currentTime = Calendar.getInstance();
            Calendar notificationTime = Calendar.getInstance();
            String[] time = this.startTime.split(":");
            // Moves to the start day and time within the current week; seconds and milliseconds
            // keep their present values.
            notificationTime.set(Calendar.DAY_OF_WEEK, this.day);
            notificationTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            notificationTime.set(Calendar.MINUTE, Integer.parseInt(time[1]));

            long currentTimeMillis = currentTime.getTimeInMillis();
            long notificationTimeMillis = notificationTime.getTimeInMillis();
            // A start already past this week moves one week ahead: Monday 08:00 checked on Monday
            // 09:00 gives the following Monday 08:00.
            if (currentTimeMillis > notificationTimeMillis) {
                notificationTime.add(Calendar.WEEK_OF_YEAR,1);
            }

            return notificationTime.getTimeInMillis();
        }
    }
}
