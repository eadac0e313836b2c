/*
 * Dialog button handler that passes the backup position fixed at construction to deleteBackup;
 * which button was pressed is not checked.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class BackupItemConfirmListener implements DialogInterface.OnClickListener
{
    private final int item;
	
    final BackupManagerFragment fragment;
	
    BackupItemConfirmListener(final BackupManagerFragment fragment,final int entry)
    {
    	item = entry;
    	
       	this.fragment = fragment;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
    	BackupManagerFragment.deleteBackup(fragment, item);
    }
}
