package com.callatix.systemappmanager;

/**
 * Removes the item and notifies the adapter once the posted removal reaches the main looper.
 */
final class ListRefreshLaterRunnable implements Runnable {
    final AppListAdapter adapter;
    private final AppItem item;

    ListRefreshLaterRunnable(AppListAdapter adapter, AppItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public final void run() {
        this.adapter.removeItem(this.item);
    }
}
