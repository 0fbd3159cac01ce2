/*
 * Holds a related-content entry read from a JSON object, adding count, link, media, source, thumb
 * and video id to the fields it inherits from ContentItem. Each value is read once in the
 * constructor and then only returned by getters, so the object does not change after it is built.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RelateContentItem extends ContentItem {
    private String count;
    private String link;
    private String media;
    private String source;
    private String thumb;
    private String video_id;

    /**
     * Each key is read in its own try block, so when getString throws JSONException, for example
     * because the key is absent, only that field stays null and the other fields are still read.
     */
    public RelateContentItem(JSONObject jsonObject) {
        super(jsonObject);
        try {
            count = jsonObject.getString("count");
        } catch (JSONException e) {

        }
        try {
            link = jsonObject.getString("link");
        } catch (JSONException e) {

        }
        try {
            media = jsonObject.getString("media");
        } catch (JSONException e) {

        }
        try {
            source = jsonObject.getString("source");
        } catch (JSONException e) {

        }
        try {
            thumb = jsonObject.getString("thumb");
        } catch (JSONException e) {

        }

        try {
            video_id = jsonObject.getString("video_id");
        } catch (JSONException e) {

        }

    }

    /**
     * The overridden getters return the inherited fields as they are, with no fallback when a
     * value is null.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPublishDate() {
        return publish_date;
    }

    public String getMedia() {
        return media;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVideoId() {
        return video_id;
    }
}
