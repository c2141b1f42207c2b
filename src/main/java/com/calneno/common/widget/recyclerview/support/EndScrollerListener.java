package com.calneno.common.widget.recyclerview.support;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Only LinearLayoutManager (and subclasses such as GridLayoutManager) is handled; other layout
 * managers are ignored.
 */
public class EndScrollerListener extends RecyclerView.OnScrollListener {
    private final LoadMore loadMore;
    private final int minLeftItemCount = 1;

    public EndScrollerListener(LoadMore loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Loads only while there is more to load and the list loads by itself, not on a click.
        if (view.getLayoutManager() instanceof LinearLayoutManager && loadMore.hasNext()
                && loadMore.loadMode() == LoadMore.MODE_AUTO) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) view.getLayoutManager();
            int adapterItemCount = linearLayoutManager.getItemCount();
            int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // The last-position check also fires with an empty adapter (-1 == -1), and onLoadMore
            // runs again on every scroll event while the end stays visible and hasNext holds.
            if (lastItemPosition == (linearLayoutManager.getItemCount() - 1)) {
                loadMore.onLoadMore();
            } else if (adapterItemCount > minLeftItemCount) {
                // With a minimum of one left this repeats the branch above, so only the last
                // position triggers loading.
                if (lastItemPosition == (adapterItemCount - minLeftItemCount)) {
                    loadMore.onLoadMore();
                }
            } else {
                loadMore.onLoadMore();
            }
        }
    }
}
