/*
 * Closes AppManager's shared progress dialog; if it is null or dismissing fails, the exception is
 * ignored.
 */
package com.callatix.systemappmanager;

final class OdexDoneTask implements Runnable 
{
	final Servis service;
    
	OdexDoneTask(final Servis servis)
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
