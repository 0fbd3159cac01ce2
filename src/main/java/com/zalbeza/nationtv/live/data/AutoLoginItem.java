/*
 * Parses a login response JSON object into status text, a news list and a program list, plus a
 * fixed one-entry options list. The constructor reads each top-level key in its own try block, so
 * a missing key only leaves that field null or its list empty. It then hands the "category_update"
 * object to getNewsAndProgram, which fills both lists through getNewsProgram, and builds the
 * options entry last. The Context is used only to read the stored unread count from default shared
 * preferences.
 */
package com.zalbeza.nationtv.live.data;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginItem {
    private String status;
    private String detail;
    private String categoryUpdate;
    private String epgUpdate;

    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Filled from the "news" array under "category_update"; whenever that array is present, index
     * 0 is the synthetic notification entry.
     */
    private ArrayList<NewsProgramItem> newsCategory = new ArrayList<>();
    private ArrayList<NewsProgramItem> programCategory = new ArrayList<>();

    private ArrayList<NewsProgramItem> newsEPG = new ArrayList<>();
    private ArrayList<NewsProgramItem> programEPG = new ArrayList<>();

    private ArrayList<NewsProgramItem> options = new ArrayList<>();

    public AutoLoginItem(Context context, JSONObject obj) {

        try {
            this.status = obj.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.detail = obj.getString("detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.categoryUpdate = obj.getString("categoryUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The nested "category_update" object is a different key from the "categoryUpdate" string
        // read above; if it is absent, both category lists stay empty.
        try {
            JSONObject newsAndProgram = obj.getJSONObject("category_update");
            getNewsAndProgram(context,newsAndProgram, this.newsCategory, this.programCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after all parsing and whatever it failed on, so options holds its entry once
        // construction ends.
        createOptionsMenu(context);
    }

    /**
     * The two arrays are read in separate try blocks, so a missing "news" array still lets
     * "program" load; the int 1 or 2 picks news or program handling in getNewsProgram.
     */
    protected void getNewsAndProgram(Context context,JSONObject obj, ArrayList<NewsProgramItem> newsItems, ArrayList<NewsProgramItem> programItems) {
        try {
            JSONArray news = obj.getJSONArray("news");
            getNewsProgram(context,news, newsItems, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray program = obj.getJSONArray("program");
            getNewsProgram(context,program, programItems, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void getNewsProgram(Context context,JSONArray array, ArrayList<NewsProgramItem> items, int type) {
        // Clearing first makes a repeated call replace the list rather than append to it.
        items.clear();
        if (type == 1) {
            // Reads the stored "unread" count, 0 when never saved; a stored 3 shows as unread 3 on
            // the prepended entry.
            int unread = PreferenceManager.getDefaultSharedPreferences(context).getInt("unread", 0);
            // Synthetic first news entry with id "-2" and photo "0", so categories from the array
            // start at index 1.
            NewsProgramItem notificationEntry = new NewsProgramItem("-2", "ข่าวแจ้งเตือน", "0" , 0);
            notificationEntry.setUnread(unread);
            items.add(notificationEntry);
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                // An element that is not an object throws and is skipped, leaving the other items
                // in their order.
                NewsProgramItem item = new NewsProgramItem(array.getJSONObject(i));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the options entry through the JSON constructor with id "-1" and a fixed label; with
     * no "photo" key, its photo stays null. Each call appends, and only the constructor calls it.
     */
    protected void createOptionsMenu(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("name","ออกจากระบบ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.add(new NewsProgramItem(obj));
    }

    public String getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getCategoryUpdate() {
        return categoryUpdate;
    }

    public String getEpgUpdate() {
        return epgUpdate;
    }

    public ArrayList<NewsProgramItem> getNewsCategory() {
        return newsCategory;
    }

    public ArrayList<NewsProgramItem> getProgramCategory() {
        return programCategory;
    }

    public ArrayList<NewsProgramItem> getNewsEPG() {
        return newsEPG;
    }

    public ArrayList<NewsProgramItem> getProgramEPG() {
        return programEPG;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show in this object.
     */
    public ArrayList<NewsProgramItem> getOptions() {
        return options;
    }
}
