/*
 * Turns a tap in the backup list dialog into the restore choice: the tapped entry is read back by
 * position from the dialog's ListView and handed to DetailsFragment.showRestoreOptions, then the
 * list dialog closes.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Click handler for a list shown inside an AlertDialog. Every item must be a BackupEntry, or the
 * cast throws.
 */
final class BackupEntryClickListener implements AdapterView.OnItemClickListener {
    final DetailsFragment fragment;
    private final ListView listView;
    private final AlertDialog dialog;
    
    BackupEntryClickListener(DetailsFragment fragment, ListView listView,
            AlertDialog dialog) { 
        this.fragment = fragment;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // SingleItem was clicked
        BackupEntry item = (BackupEntry) listView
                .getItemAtPosition(position);
        DetailsFragment.showRestoreOptions(fragment, item);
        // The dialog is dismissed only after showRestoreOptions returns.
        dialog.dismiss();
    }
}
