/*
 * Holds one board reply, copying six string keys from a JSON object, with setters so a reply can
 * also be built field by field from the empty constructor.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardReplyItem {
    private String messageId;
    private String postId;
    private String postBy;
    private String facebookId;
    private String postMessage;
    private String postDate;

    /**
     * Leaves every field null until the setters fill them.
     */
    public BoardReplyItem() {

    }

    /**
     * Each key is read in its own try block whose failure is dropped silently, so a missing key
     * leaves just that field null while the rest still load; nothing is thrown to the caller.
     */
    public BoardReplyItem(JSONObject object) {
        try {
            this.messageId = object.getString("message_id");
        } catch (JSONException e) {

        }

        try {
            this.postId = object.getString("post_id");
        } catch (JSONException e) {

        }

        try {
            this.postBy = object.getString("post_by");
        } catch (JSONException e) {

        }

        try {
            // Kept as the text the JSON holds; no conversion to a number is made, so long values
            // or leading zeros survive unchanged.
            this.facebookId = object.getString("facebook_id");
        } catch (JSONException e) {

        }

        try {
            this.postMessage = object.getString("post_message");
        } catch (JSONException e) {

        }

        try {
            this.postDate = object.getString("post_date");
        } catch (JSONException e) {

        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostBy() {
        return postBy;
    }

    public void setPostBy(String postBy) {
        this.postBy = postBy;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(String postMessage) {
        this.postMessage = postMessage;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }
}
