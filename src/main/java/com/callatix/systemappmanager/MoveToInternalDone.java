/*
 * Handler-thread follow-up to MoveToInternalTask: dismisses the progress dialog, releases
 * keep-screen-on, refreshes and hides the buttons. packageSource is the sourcePath the worker
 * captured after the install; if the fragment's sourcePath still equals it, a long error toast
 * reports the failed move.
 */
package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import android.widget.Toast;

final class MoveToInternalDone implements Runnable {
    final MoveToInternalTask task;
    private final ProgressDialog dialog;
    private final String packageSource;
    
    MoveToInternalDone(MoveToInternalTask task, ProgressDialog dialog,
            String packageSource) {
        this.task = task;
        this.dialog = dialog;
        this.packageSource = packageSource;
    }

    @Override
    public final void run() {
        // updateButtons runs before the comparison below, which reads sourcePath as it stands
        // afterwards.
        task.fragment.updateButtons();
        dialog.dismiss();
        task.fragment.mainButtons.setKeepScreenOn(false);
        task.fragment.hideButtons();

        // Finally let's check again if the package has moved or not
        if (packageSource.equals(task.fragment.sourcePath))
            Toast.makeText(task.fragment.getActivity(),
                    R.string.error_moving_to_internal_storage_,
                    Toast.LENGTH_LONG).show();
    }
}
