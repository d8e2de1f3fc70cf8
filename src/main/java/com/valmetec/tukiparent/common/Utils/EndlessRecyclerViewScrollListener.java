package com.valmetec.tukiparent.common.Utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once when the last visible row comes within a few rows of the end of the list,
 * in either orientation (a GridLayoutManager counts in rows of spans), and then waits until the
 * adapter holds more items before it calls again. A list replaced through the adapter's
 * notifyDataSetChanged (a filter) starts it again. The caller decides whether there is more to
 * load.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items may still follow the last visible one when the next page is asked for.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * True while waiting for the item count to grow after a call of onLoadMore (and before the
     * first items arrive).
     */
    private boolean loading = true;
    private final LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<?> observedAdapter;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            visibleThreshold = visibleThreshold * ((GridLayoutManager) layoutManager).getSpanCount();
        }
    }

    /**
     * Runs on every scroll, horizontal or vertical, and after a layout that changes the visible
     * range (then with dx = dy = 0).
     */
    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // A list replaced through notifyDataSetChanged starts again, as with a new listener.
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (adapter != null && adapter != observedAdapter) {
            observedAdapter = adapter;
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    currentPage = 0;
                    previousTotalItemCount = 0;
                    loading = true;
                }
            });
        }

        // The list was emptied or replaced by a shorter one: start again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // More items arrived, so the last load is over.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Asked for page (1 for the first extra page) when totalItemsCount items are in the list.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
