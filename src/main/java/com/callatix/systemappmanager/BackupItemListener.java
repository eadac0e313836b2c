/*
 * Dialog button handler that forwards the backup position captured at construction to
 * confirmRestore; the dialog and button index are ignored.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class BackupItemListener implements DialogInterface.OnClickListener
{
	private final int item;
	
    final BackupManagerFragment fragment;
	
    BackupItemListener(final BackupManagerFragment fragment, final int entry)
    {
    	item = entry;
    	
       	this.fragment = fragment;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	BackupManagerFragment.confirmRestore(fragment, item);
    }
}
