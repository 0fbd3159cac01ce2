/*
 * Summary entry for a content listing, reading six string keys from a JSON object. Each key is
 * read separately; a missing one is logged with a stack trace and left null, so construction never
 * fails.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem {
    protected String id;
    protected String title;
    protected String description;
    protected String publish_date;
    protected String photo;
    protected String rate;

    /**
     * Unlike ContentDetailItem, this takes an already parsed object and keeps "rate" as a string
     * rather than an int.
     */
    public ContentItem(JSONObject obj) {

        try {
            this.id = obj.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.title = obj.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.description = obj.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.publish_date = obj.getString("publish_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.photo = obj.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.rate = obj.getString("rate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublishDate() {
        return publish_date;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
    }
}
