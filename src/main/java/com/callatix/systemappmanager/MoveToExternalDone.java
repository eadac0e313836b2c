/*
 * Handler-thread follow-up to MoveToExternalTask: refreshes the buttons, releases keep-screen-on,
 * dismisses the progress dialog and hides the buttons. packageSource is the sourcePath the worker
 * captured after the install; if the fragment's sourcePath still equals it, a long error toast
 * reports the failed move.
 */
package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import android.widget.Toast;

final class MoveToExternalDone implements Runnable {
    final MoveToExternalTask task;
    private final ProgressDialog dialog;
    private final String packageSource;
    
    MoveToExternalDone(MoveToExternalTask task, ProgressDialog dialog, String packageSource) {
        this.task = task;
        this.dialog = dialog;
        this.packageSource = packageSource;
    }

    @Override
    public final void run() {
        // updateButtons runs before the comparison below, which reads sourcePath as it stands
        // afterwards.
        task.fragment.updateButtons();
        task.fragment.mainButtons.setKeepScreenOn(false);
        dialog.dismiss();
        task.fragment.hideButtons();

        // Finally let's check again if the package has moved or not
        if (packageSource.equals(task.fragment.sourcePath))
            Toast.makeText(task.fragment.getActivity(),
                    R.string.error_moving_to_external_storage_,
                    Toast.LENGTH_LONG).show();
    }
}
