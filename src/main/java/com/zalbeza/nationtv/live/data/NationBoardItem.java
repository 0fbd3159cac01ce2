/*
 * Holds one board post read from a JSON object: id, title, message, the relate_id and relate_type
 * values, the poster, a Facebook id and the post date, all kept as strings.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class NationBoardItem {
    private String post_id;
    private String post_title;
    private String post_message;
    private String relate_id;
    private String relate_type;
    private String post_by;
    private String facebook_id;
    private String post_date;

    /**
     * Each key sits in its own try block whose failure is dropped silently, so a missing key
     * leaves only that field null and the constructor never throws. There are no setters, so the
     * values are fixed once built.
     */
    public NationBoardItem(JSONObject object) {
        try {
            this.post_id = object.getString("post_id");
        } catch (JSONException e) {

        }

        try {
            this.post_title = object.getString("post_title");
        } catch (JSONException e) {

        }

        try {
            this.post_message = object.getString("post_message");
        } catch (JSONException e) {

        }

        try {
            this.relate_id = object.getString("relate_id");
        } catch (JSONException e) {

        }

        try {
            this.relate_type = object.getString("relate_type");
        } catch (JSONException e) {

        }

        try {
            this.post_by = object.getString("post_by");
        } catch (JSONException e) {

        }

        try {
            this.facebook_id = object.getString("facebook_id");
        } catch (JSONException e) {

        }

        try {
            this.post_date = object.getString("post_date");
        } catch (JSONException e) {

        }
    }

    public String getPostId() {
        return post_id;
    }

    public String getPostTitle() {
        return post_title;
    }

    public String getPostMessage() {
        return post_message;
    }

    public String getRelateId() {
        return relate_id;
    }

    public String getRelateType() {
        return relate_type;
    }

    public String getPostBy() {
        return post_by;
    }

    public String getFacebookId() {
        return facebook_id;
    }

    public String getPostDate() {
        return post_date;
    }
}
