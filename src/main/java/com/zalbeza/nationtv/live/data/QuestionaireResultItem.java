/*
 * Parses a quiz result JSON string into five string fields: status, type, quiz id, title and
 * choice. Only invalid JSON text makes the constructor throw; each key is then read on its own,
 * and a missing one is silently left null, so any getter may return null.
 */
package com.zalbeza.nationtv.live.data;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionaireResultItem {

    private String status;
    private String type;
    private String quiz_id;
    private String quiz_title;
    private String quiz_choice;

    public QuestionaireResultItem(String content) throws JSONException {
        JSONObject data = new JSONObject(content);
        try {
            this.status = data.getString("status");
        } catch (JSONException e) {

        }

        try {
            this.type = data.getString("type");
        } catch (JSONException e) {

        }

        try {
            this.quiz_id = data.getString("quiz_id");
        } catch (JSONException e) {

        }

        try {
            this.quiz_title = data.getString("quiz_title");
        } catch (JSONException e) {

        }

        try {
            this.quiz_choice = data.getString("quiz_choice");
        } catch (JSONException e) {

        }
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getQuizId() {
        return quiz_id;
    }

    public String getQuizTitle() {
        return quiz_title;
    }

    public String getQuizChoice() {
        return quiz_choice;
    }
}
