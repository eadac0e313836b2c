package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import com.callatix.util.RootShell;

final class MoveToInternalTask implements Runnable {
    final DetailsFragment fragment;
    private final ProgressDialog dialog;
    
    MoveToInternalTask(DetailsFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // Location 1 plus install -f forces the reinstall onto internal storage. Both
            // spellings of the command are sent.
            RootShell.exec("pm set-install-location 1");
            RootShell.exec("pm setInstallLocation 1");
            RootShell.exec("pm install -r -f "+ fragment.sourcePath);

            // Update UI
            String packageSource = fragment.sourcePath;
            // Posted before the location is reset to 0. packageSource keeps the path from before
            // the move for the later comparison.
            DetailsFragment.handler.post(new MoveToInternalDone(this, dialog, packageSource));
        } 
        catch (Exception e) {
            dialog.dismiss();
            // A failed move is reported as an unchanged one: the done task lets the screen go,
            // restores the buttons and shows the error.
            DetailsFragment.handler.post(new MoveToInternalDone(this, dialog, fragment.sourcePath));
        }
        finally {
            // Reset the default install location
            RootShell.exec("pm set-install-location 0");
            RootShell.exec("pm setInstallLocation 0");
        }
    }
}
