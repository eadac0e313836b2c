package com.callatix.systemappmanager;

import android.app.ProgressDialog;

/**
 * Reloads packageInfo before the fragment accessors run, so they see the reinstalled package.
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
        task.fragment.packageInfo.reload();
        DetailsFragment.access$3100(task.fragment);
        DetailsFragment.access$2000(task.fragment);
    }
}
