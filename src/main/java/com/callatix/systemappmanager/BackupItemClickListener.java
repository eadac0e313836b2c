/*
 * Turns a tap on a row of the backup list into a call to showBackupOptions with that row's
 * position; the view and id are not used.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;

final class BackupItemClickListener implements AdapterView.OnItemClickListener
{
    final BackupManagerFragment fragment;

    BackupItemClickListener(final BackupManagerFragment fragment)
    {
       	this.fragment = fragment;
    }
    
    @Override
    public final void onItemClick(AdapterView adapter, View v, int i, long l)
    {
       	BackupManagerFragment.showBackupOptions(fragment, i);
    }
}
