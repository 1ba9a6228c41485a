/*
 * Calls onLoadMore whenever a scroll leaves the last visible item within two of the list's end,
 * numbering requests 1, 2, 3 and so on. It fires on every such scroll event, not once per page, so
 * a subclass has to ignore calls while a load is running; currentPage counts those repeat calls
 * too.
 */
package com.ralvevio.kannadasong.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndLessScrollListener extends RecyclerView.OnScrollListener {

    // how close to the end of the list, in items, the next page is asked for
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;

    public EndLessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // With 10 items, the last visible position 8 gives 8 + 2 >= 10 and fires, while position 7
        // does not. An empty list never fires.
        if (totalItemCount > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
