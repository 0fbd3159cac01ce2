/*
 * Entry for a news or program category list with id, name, photo and an unread count; it can be
 * built empty, from explicit values, or from a JSON object whose missing keys leave nulls.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsProgramItem {
    private String id;
    private String name;
    private String photo;
    /**
     * Starts at 0 and is never read from JSON; only the four-argument constructor and setUnread
     * change it.
     */
    private int unread = 0;

    public NewsProgramItem() {

    }

    public NewsProgramItem(String id, String name, String photo, int unread) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.unread = unread;
    }

    public NewsProgramItem(JSONObject obj) {

        try {
            this.id = obj.getString("id");
        } catch (JSONException e) {

        }

        try {
            this.name = obj.getString("name");
        } catch (JSONException e) {

        }

        try {
            this.photo = obj.getString("photo");
        } catch (JSONException e) {

        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int number) {
        this.unread = number;
    }

}
