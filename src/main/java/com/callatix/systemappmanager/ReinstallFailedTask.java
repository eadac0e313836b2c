/*
 * The dialog is passed in rather than looked up, so exactly the dialog the reinstall opened is
 * closed; the task is held only to reach its fragment.
 */
package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Runs after ReinstallTask when the apk could not be copied: it dismisses the dialog, clears
 * keep-screen-on and shows that the operation stopped.
 */
final class ReinstallFailedTask implements Runnable {
    final ReinstallTask task;
    private final ProgressDialog dialog;

    ReinstallFailedTask(ReinstallTask task, ProgressDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        // Runs before the toast, so the screen flag is already cleared even if showing the toast
        // fails.
        DetailsFragment.releaseScreenOn(task.fragment);
        Toast.makeText(task.fragment.getActivity(),
                task.fragment.getActivity().getString(R.string.error_operaton_stopped_),
                Toast.LENGTH_LONG).show();
    }
}
