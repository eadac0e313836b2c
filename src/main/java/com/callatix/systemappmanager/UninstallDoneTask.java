/*
 * Handler-thread follow-up to UninstallTask. The progress dialog is dismissed and keep-screen-on
 * released in every case. On success the package is removed from the shared adapter and the app
 * list, the app manager is refreshed and the buttons hidden; on failure a long toast reports it.
 */
package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import android.widget.Toast;

final class UninstallDoneTask implements Runnable {
    final UninstallTask task;
    private final ProgressDialog dialog;
    private final boolean success;
    
    UninstallDoneTask(UninstallTask task, ProgressDialog dialog, boolean success) {
        this.task = task;
        this.dialog = dialog;
        this.success = success;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        
        task.fragment.mainButtons.setKeepScreenOn(false);
        if (success) {
            try {
                // A failure here is ignored so the remaining success steps still run.
                ListaFragment.adapter.removePackage(
                        task.fragment.packageInfo.getPackageName());
            } catch (Exception e) {
            }
            // showRebootNotification runs only for types above 0.
            if (task.fragment.packageInfo.getType() > 0) { 
                // Types above 0 get the reboot notice; type 0 does not.
                DetailsFragment.showRebootNotification(task.fragment);
            }
            task.fragment.appList.removeItem(task.fragment.packageInfo);
            task.fragment.refreshAppManager();
            task.fragment.hideButtons();
        }
        else {
            Toast.makeText(task.fragment.getActivity(), R.string.uninstallation_failed_,
                    Toast.LENGTH_LONG).show();
        }
    }
}
