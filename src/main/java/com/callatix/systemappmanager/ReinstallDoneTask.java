package com.callatix.systemappmanager;

import android.app.ProgressDialog;

/**
 * Marks packageInfo as modified, so the guarded actions ask for a restart first.
 */
final class ReinstallDoneTask implements Runnable {
    final ReinstallTask task;
    private final ProgressDialog dialog;
    
    ReinstallDoneTask(ReinstallTask task, ProgressDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        task.fragment.packageInfo.markRebootPending();
        DetailsFragment.releaseScreenOn(task.fragment);
        DetailsFragment.showRebootNotification(task.fragment);
    }
}
