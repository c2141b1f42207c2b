/*
 * Contract an end-of-list scroll listener uses to ask for more items.
 */
package com.calneno.common.widget.recyclerview.support;

public interface LoadMore {
    int MODE_CLICK = 1;
    int MODE_AUTO = 2;

    void onLoadMore();

    boolean hasNext();

    int loadMode();
}
