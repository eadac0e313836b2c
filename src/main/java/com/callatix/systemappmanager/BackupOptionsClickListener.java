/*
 * Turns a dialog button press into a DetailsFragment.startBackup call for the held fragment,
 * passing the current states of the two boxes given at construction.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Both boxes are read at click time, so the user's final choice is passed. The argument order is
 * app first, then data.
 */
final class BackupOptionsClickListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    private final CheckBox appBox;
    private final CheckBox dataBox;
    
    BackupOptionsClickListener(DetailsFragment fragment, CheckBox appBox, CheckBox dataBox) {
        this.fragment = fragment;
        this.appBox = appBox;
        this.dataBox = dataBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button this listener is attached to starts a
        // backup.
        DetailsFragment.startBackup(fragment,
                appBox.isChecked(),
                dataBox.isChecked());
    }
}
