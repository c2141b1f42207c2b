package org.apache.cordova.model;

import org.apache.cordova.plugin.base.BasePlugin;

/**
 * A page's request about leaving it, e.g. "listen_backbutton": the page (url) handles the back
 * button through its plugin.
 */
public class GoPageEvent {
    private final BasePlugin plugin;
    private final String action;
    /**
     * Not set by the constructor: null until setUrl, unlike the fixed plugin and action.
     */
    private String url;

    public GoPageEvent(BasePlugin plugin, String action) {
        this.plugin = plugin;
        this.action = action;
    }

    public BasePlugin getPlugin() {
        return plugin;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
