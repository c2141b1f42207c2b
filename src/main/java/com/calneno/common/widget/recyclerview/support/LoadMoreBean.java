/*
 * Serializable holder of one load-more footer status, whose STATUS_* int constants pair with the
 * STATUS_*_STRING labels.
 */
package com.calneno.common.widget.recyclerview.support;

import java.io.Serializable;

public class LoadMoreBean implements Serializable {
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_READY = 1;
    public static final int STATUS_END = 3;
    public static final int STATUS_PRIMAR = 4;
    public static final String STATUS_READY_STRING = "加载更多";
    public static final String STATUS_LOADING_STRING = "正在加载";
    public static final String STATUS_END_STRING = "被你看光啦";
    public static final String STATUS_PRIMAR_STRING = "";

    /**
     * A new bean starts at STATUS_PRIMAR, not STATUS_READY, and setStatus stores any int without
     * checking it against these constants.
     */
    private int status = STATUS_PRIMAR;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
