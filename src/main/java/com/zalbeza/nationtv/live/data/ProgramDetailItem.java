/*
 * Parses a program detail JSON string into text fields, a list of raw schedule objects and a float
 * rating. Invalid JSON text throws from the constructor; after that every key is optional, and a
 * missing one leaves its field null, the list empty or the rating 0.
 */
package com.zalbeza.nationtv.live.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailItem {
    private String id;
    private String name;
    private String description;
    private String announcer;
    private String photo;
    private ArrayList<JSONObject> epg = new ArrayList<>();
    private float rating;

    public ProgramDetailItem(String content) throws JSONException {
        JSONObject _data = new JSONObject(content);
        try {
            this.id = _data.getString("id");
        } catch (JSONException e) {

        }

        try {
            this.name = _data.getString("name");
        } catch (JSONException e) {

        }

        try {
            this.description = _data.getString("description");
        } catch (JSONException e) {

        }

        try {
            this.announcer = _data.getString("announcer");
        } catch (JSONException e) {

        }

        try {
            this.photo = _data.getString("photo");
        } catch (JSONException e) {

        }

        try {
            JSONArray epg = _data.getJSONArray("epg");
            for (int i=0;i<epg.length();i++) {
                // This inner try skips only an element that is not an object, so later elements
                // still load; [obj, 5, obj] keeps two entries.
                try {
                    this.epg.add(epg.getJSONObject(i));
                }
                catch (JSONException e) {

                }
            }
        } catch (JSONException e) {

        }

        try {
            // "rate" is read as a double and narrowed to float, so 4.5 stays 4.5.
            this.rating = (float)_data.getDouble("rate");
        } catch (JSONException e) {

        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public String getPhoto() {
        return photo;
    }

    public ArrayList<JSONObject> getEpg() {
        return epg;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
     */
    public JSONObject getEpg(int position) {
        return epg.get(position);
    }
}
