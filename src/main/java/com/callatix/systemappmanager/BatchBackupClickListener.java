package com.callatix.systemappmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class BatchBackupClickListener implements View.OnClickListener
{
    final BatchBackup batchBackup;

    BatchBackupClickListener(final BatchBackup batchFragment)
    {
    	batchBackup = batchFragment;
    }
    
    @Override
    public final void onClick(View v)
    {
    	// During a batch backup the click only sets the cancel flag. Otherwise it starts Servis with
    	// action 12, app and data true and an empty backupName.
    	if(Servis.backingUp)
		{
    		Servis.cancelBackup = true;
		}
    	else
    	{
    		final Intent intackup = new Intent(batchBackup.getActivity(), Servis.class);
    		final Bundle b = new Bundle();		
    		b.putInt("akcija", 12);
    		b.putBoolean("app", true);
    		b.putBoolean("data", true);
    		b.putString("backupName", "");			
    		intackup.putExtras(b);
    		
    		batchBackup.getActivity().startService(intackup);

    		BatchBackup.returnToList(batchBackup);
    	}
    }
}
