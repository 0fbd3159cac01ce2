/*
 * Parses a content detail JSON string into text fields, a list of photo strings and an integer
 * rating. Only invalid JSON text makes the constructor throw; after that, each key is read in its
 * own try block whose failure is ignored. A missing key therefore leaves just that field null, the
 * photo list empty or the rating 0. setVideoBcId and setRating are the only mutators.
 */
package com.zalbeza.nationtv.live.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDetailItem {
    private String id;
    private String title;
    private String detail;
    private String publish_date;
    private String video;
    private String video_thumb;
    private String video_bc_id;
    private String content_by;
    private String keywords;
    private String views;
    private String web_link;
    private String facebook_share;
    private String twitter_share;
    private String google_plus_share;
    private ArrayList<String> photos = new ArrayList<>();
    private int rating;

    public ContentDetailItem(String content) throws JSONException {
        // This parse sits outside every try block, so invalid JSON text surfaces as the
        // JSONException the constructor declares.
        JSONObject _data = new JSONObject(content);
        try {
            this.id = _data.getString("id");
        } catch (JSONException e) {

        }

        try {
            this.title = _data.getString("title");
        } catch (JSONException e) {

        }

        try {
            this.detail = _data.getString("detail");
        } catch (JSONException e) {

        }

        try {
            this.publish_date = _data.getString("publish_date");
        } catch (JSONException e) {

        }

        try {
            this.video = _data.getString("video");
        } catch (JSONException e) {

        }

        try {
            this.video_thumb = _data.getString("video_thumb");
        } catch (JSONException e) {

        }

        try {
            this.video_bc_id = _data.getString("video_bc_id");
        } catch (JSONException e) {

        }

        try {
            this.content_by = _data.getString("content_by");
        } catch (JSONException e) {

        }

        try {
            this.keywords = _data.getString("keywords");
        } catch (JSONException e) {

        }

        try {
            this.views = _data.getString("views");
        } catch (JSONException e) {

        }

        try {
            this.web_link = _data.getString("web_link");
        } catch (JSONException e) {

        }

        try {
            this.facebook_share = _data.getString("facebook_share");
        } catch (JSONException e) {

        }

        try {
            this.twitter_share = _data.getString("twitter_share");
        } catch (JSONException e) {

        }

        try {
            this.google_plus_share = _data.getString("google_plus_share");
        } catch (JSONException e) {

        }

        // The catch wraps the whole loop, so an element that getString rejects ends the copy
        // there; a failure at index 2 keeps the entries from indices 0 and 1.
        try {
            JSONArray photo = _data.getJSONArray("photo");
            // Replaced with a fresh list only once the "photo" array is found, so without that key
            // the initial empty list remains.
            this.photos = new ArrayList<>();
            for (int i=0;i<photo.length();i++) {
                this.photos.add(photo.getString(i));
            }
        } catch (JSONException e) {

        }

        try {
            // Read from the "rate" key; a missing or non-integer value leaves the rating at 0.
            this.rating = _data.getInt("rate");
        } catch (JSONException e) {

        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getPublishDate() {
        return publish_date;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoThumb() {
        return video_thumb;
    }

    public String getVideoBcId() {
        return video_bc_id;
    }

    public void setVideoBcId(String bcId) {
        this.video_bc_id = bcId;
    }

    public String getContentBy() {
        return content_by;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getViews() {
        return views;
    }

    public String getWebLink() {
        return web_link;
    }

    public String getFacebookShare() {
        return facebook_share;
    }

    public String getTwitterShare() {
        return twitter_share;
    }

    public String getGooglePlusShare() {
        return google_plus_share;
    }

    /**
     * Returns the internal list, so callers share it and can change it.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
