/*
 * Dialog button handler that starts restoring one backup by launching Servis with action 7 and the
 * backup's package, label and file path.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class RestoreBackupClickListener implements DialogInterface.OnClickListener
{
    private final BackupItem backup;

    final BackupManagerFragment fragment;	
	
	RestoreBackupClickListener(final BackupManagerFragment fragment, final BackupItem item)
	{
    	this.fragment = fragment;
    	backup= item;
	}
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	final Intent intackup = new Intent(fragment.getActivity(),  Servis.class);
		final Bundle b = new Bundle();		
		b.putInt("akcija", 7);
		b.putString("paket", backup.getPackageName());
		b.putString("appName", backup.getLabel());
		b.putString("backupName", backup.getFile().getAbsolutePath());
		intackup.putExtras(b);
		// startService returns at once, so the restore runs inside Servis and not during this
		// click.
		fragment.getActivity().startService(intackup);
    }
}
