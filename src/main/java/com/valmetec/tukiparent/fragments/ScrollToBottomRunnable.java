package com.valmetec.tukiparent.fragments;

/**
 * Scrolls the fragment's list to its last row. It is posted from the layout listener.
 */
class ScrollToBottomRunnable implements Runnable {
    final MessageFragment fragment;

    ScrollToBottomRunnable(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run(){
        // The adapter exists only after the first data load, and an empty one has no last row, so
        // the scroll is skipped until then.
        if (fragment.messageAdapter != null && fragment.messageAdapter.getItemCount() > 0) {
            fragment.recyclerView.smoothScrollToPosition(fragment.messageAdapter.getItemCount() - 1);
        }
    }
}
