/*
 * Builds a chat message from either of two JSON shapes. The constructor tests for "_id": stored
 * messages carry an envelope with id, version and creation fields plus a "message" string holding
 * nested JSON, which getDataFromOldMessages parses and passes on. Live messages are read directly
 * by getObjectMessage. Both paths end in getObjectMessage, which also flags whether the sender
 * name equals the signed-in account's email.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem {
    private String id;
    private String v;
    private String created;
    private String name;
    private String image;
    private String message;
    private String timestamp;
    private boolean ownerMessage;

    public ChatItem(JSONObject object) {

        if (object.has("_id")) {
            getDataFromOldMessages(object);
        } else {
            getObjectMessage(object);
        }
    }

    public void getDataFromOldMessages(JSONObject object) {
        try {
            this.id = object.getString("_id");
        } catch (JSONException e) {

        }

        try {
            this.v = object.getString("__v");
        } catch (JSONException e) {

        }

        try {
            this.created = object.getString("created");
        } catch (JSONException e) {

        }
        try {
            // The "message" value is itself JSON text, so it is parsed a second time; if it is not
            // valid JSON, name, image, text and timestamp stay null and ownerMessage stays false.
            JSONObject message = new JSONObject(object.getString("message"));
            getObjectMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getObjectMessage(JSONObject message) {
        try {
            this.name = message.getString("name");
            String email = AccountInformation.getInstance().getEmail();
            // Reached only when "name" exists, so a message without a name keeps ownerMessage at
            // its default false.
            this.ownerMessage = email.equals(this.name) ? true : false;
        } catch (JSONException e) {

        }

        try {
            this.image = message.getString("image");
        } catch (JSONException e) {

        }

        try {
            this.message = message.getString("message");
        } catch (JSONException e) {

        }

        try {
            this.timestamp = message.getString("timestamp");
        } catch (JSONException e) {

        }
    }

    public String getId() {
        return id;
    }

    public String getV() {
        return v;
    }

    public String getCreated() {
        return created;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isOwner() {
        return ownerMessage;
    }
}
