package com.zalbeza.nationtv.live.data;

/**
 * Result of a live stream request as MainActivity uses it. status is "OK" or "ERROR"; for "OK" url
 * is the stream to play, for "ERROR" title and url carry the dialog's title and message.
 */
public class LiveItem {
    private String status;
    private String title;
    private String url;

    public LiveItem(String status, String title, String url) {
        this.status = status;
        this.title = title;
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
