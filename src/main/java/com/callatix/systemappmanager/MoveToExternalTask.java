package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import com.callatix.util.RootShell;

final class MoveToExternalTask implements Runnable {
    final DetailsFragment fragment;
    private final ProgressDialog dialog;
    
    MoveToExternalTask(DetailsFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Now start the reinstall
        try {
            // Both spellings of the install-location command are sent. Location 2 plus -s puts the
            // reinstall on external storage, and -r keeps the existing data.
            RootShell.exec("pm set-install-location 2");
            RootShell.exec("pm setInstallLocation 2");
            RootShell.exec("pm install -r -s "+ fragment.sourcePath);

            // Update the UI
            String packageSource = fragment.sourcePath;
            // Posted before the location is reset to 0. packageSource holds the path from before
            // the move so the done task can compare it.
            DetailsFragment.handler.post(new MoveToExternalDone(this, dialog, packageSource));
        } 
        catch (Exception e) {
            dialog.dismiss();
            // A failed move is reported as an unchanged one: the done task lets the screen go,
            // restores the buttons and shows the error.
            DetailsFragment.handler.post(new MoveToExternalDone(this, dialog, fragment.sourcePath));
        }
        finally {
            // Reset the default install location
            RootShell.exec("pm set-install-location 0");
            RootShell.exec("pm setInstallLocation 0");
        }
    }
}
