/*
 * Dialog button handler that passes the stored backup position to confirmDelete, whatever button
 * was pressed.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class BackupItemPickListener implements DialogInterface.OnClickListener
{
	/**
	 * Position of the backup in the list, fixed when the listener is built.
	 */
	private final int item;
	
	final BackupManagerFragment fragment;
	
	BackupItemPickListener(final BackupManagerFragment fragment, final int entry)
    {
    	item = entry;
    	
       	this.fragment = fragment;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
    	BackupManagerFragment.confirmDelete(fragment,  item);
    }
}
