/*
 * Main-thread step posted after the size pass: it dismisses the progress dialog when one was
 * given, then refreshes the adapter so new sizes show.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;

final class DismissRefreshRunnable implements Runnable {
    private final AlertDialog dialog;
    final AppListAdapter adapter;

    DismissRefreshRunnable(AppListAdapter adapter, AlertDialog progress) {
        this.adapter = adapter;
        this.dialog = progress;
    }

    public final void run() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.adapter.notifyDataSetChanged();
    }
}
