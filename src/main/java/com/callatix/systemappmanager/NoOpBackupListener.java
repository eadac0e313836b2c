/*
 * Dialog button handler for the backup screen that takes no action when clicked.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class NoOpBackupListener implements DialogInterface.OnClickListener
{
    final BackupManagerFragment fragment;

    NoOpBackupListener(final BackupManagerFragment fragment)
    {
       	this.fragment = fragment;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {}
}
