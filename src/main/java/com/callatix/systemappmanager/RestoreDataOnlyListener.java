/*
 * On any button press it hands the backup entry's path to DetailsFragment.startRestore, with the
 * first flag off and the second on.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

/**
 * The flags are false, true here, the reverse of RestoreAppOnlyListener's true, false.
 */
final class RestoreDataOnlyListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    private final BackupEntry app;
    
    RestoreDataOnlyListener(DetailsFragment fragment, BackupEntry app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The fragment and entry are fixed at construction, and the dialog argument is not used.
        DetailsFragment.startRestore(fragment, app.getPath(), false, true);
    }
}
