package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news notification. "id" is required: the entry is opened by it and marked read by it, so an
 * entry without one (missing, null or empty) is malformed and the constructor throws. The other keys are
 * optional, and a missing or null one leaves its field null.
 */
public class NotificationItem {
    private String id;
    private String title;
    private String publish_date;
    private String photo;

    public NotificationItem(JSONObject object) throws JSONException {
        this.id = getStringOrNull(object, "id");
        if (this.id == null || this.id.isEmpty()) {
            throw new JSONException("Notification without an id: " + object);
        }

        this.title = getStringOrNull(object, "title");
        this.publish_date = getStringOrNull(object, "publish_date");
        this.photo = getStringOrNull(object, "photo");
    }

    /**
     * The value of key as a string, or null when the key is missing or its value is JSON null.
     */
    private static String getStringOrNull(JSONObject object, String key) {
        if (object.isNull(key)) {
            return null;
        }
        try {
            return object.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The "publish_date" value, as sent.
     */
    public String getReleaseDate() {
        return publish_date;
    }

    public String getPhoto() {
        return photo;
    }
}
