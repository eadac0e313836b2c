/*
 * Refreshes the adapter's views; SizeCalculator posts it to the main looper after updating code
 * sizes.
 */
package com.callatix.systemappmanager;

final class ListRefreshRunnable implements Runnable {
    final AppListAdapter adapter;

    ListRefreshRunnable(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void run() {
        this.adapter.notifyDataSetChanged();
    }
}
