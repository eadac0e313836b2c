/*
 * Sends the backup entry's path to DetailsFragment.startRestore with both flags set when a button
 * it is attached to is pressed.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

/**
 * Same call as RestoreAppOnlyListener, but both flags are true, so the last flag differs.
 */
final class RestoreAppAndDataListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    private final BackupEntry app;
    
    RestoreAppAndDataListener(DetailsFragment fragment, BackupEntry app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // getPath is read at click time, so the entry's path at that moment is used.
        DetailsFragment.startRestore(fragment, app.getPath(), true, true);
    }
}
