/*
 * Closes the progress dialog held statically in AppManager; any exception from dismissing it, such
 * as a null dialog, is ignored.
 */
package com.callatix.systemappmanager;

final class BackupFinishTask implements Runnable
{
	final Servis service;
	
	BackupFinishTask(final Servis servis)
	{
		service = servis;
	}
    
	@Override
    public final void run()
    {
    	try
    	{
    		AppManager.progressDialog.dismiss();
    	}
    	catch(Exception m)
    	{}
    }
}
