/*
 * Marks the named package in the shared list adapter as odexed, changed and awaiting reboot, then
 * tells the service that a reboot is needed.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;

final class OdexSucceededTask implements Runnable 
{
    private final String packageName;
    
    final Servis service;
	
	OdexSucceededTask(final Servis servis, final String pkgName)
	{
		service = servis;
		packageName = pkgName;
	}
    
	@Override
    public final void run()
    {
    	// An exception here, such as from a missing adapter, skips the remaining marks and the
    	// size update, but notifyRebootNeeded below still runs.
    	try
    	{
    		AppItem app = ListaFragment.adapter.findItem(packageName);
    		app.markOdex();
    		app.markDirty();
    		app.markRebootPending();
    		
    		ListaFragment.adapter.calculateSizes((AlertDialog) null);
    	}
    	catch(Exception m)
    	{}
    	
    	service.notifyRebootNeeded();
    }
}
