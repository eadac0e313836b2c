/*
 * Shows a long toast saying that odexing stopped because of errors, using the service's
 * application context.
 */
package com.callatix.systemappmanager;

import android.widget.Toast;

final class OdexFailedTask implements Runnable 
{
	final Servis service;
	
	OdexFailedTask(final Servis servis)
	{
		service = servis;
	}
    
	@Override
    public final void run()
    {
    	Toast.makeText(service.getApplicationContext(), service.getString(R.string.errors_occurred_odexing_process_stopped_), Toast.LENGTH_LONG).show();
    }
}
