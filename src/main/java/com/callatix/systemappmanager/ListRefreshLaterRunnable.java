package com.callatix.systemappmanager;

/**
 * Notifies the adapter once the posted removal reaches the main looper.
 */
final class ListRefreshLaterRunnable implements Runnable {
    final AppListAdapter adapter;

    ListRefreshLaterRunnable(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void run() {
        this.adapter.notifyDataSetChanged();
    }
}
