/*
 * Sends the backup entry's path to DetailsFragment.startRestore with the flags true and false when
 * a button it is attached to is pressed.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

/**
 * Differs from RestoreAppAndDataListener only in the last flag, which is false here.
 */
final class RestoreAppOnlyListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    private final BackupEntry app;
    
    RestoreAppOnlyListener(DetailsFragment fragment, BackupEntry app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which value is ignored, so every button this listener is attached to does the same.
        DetailsFragment.startRestore(fragment, app.getPath(), true, false);
    }
}
