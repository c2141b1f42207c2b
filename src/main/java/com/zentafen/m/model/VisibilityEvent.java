package com.zentafen.m.model;

/**
 * A page's visibility for the JS onVisibilitychange listener: status "show" or "hide".
 */
public class VisibilityEvent {
    /**
     * Immutable. url may be null when the page is not known.
     */
    private final String status;
    /**
     * The page the event is about, if known.
     */
    private final String url;

    public VisibilityEvent(String status, String url) {
        this.status = status;
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
