package com.callatix.systemappmanager;

final class OdexRebootTask implements Runnable 
{
	final Servis service;
    
	OdexRebootTask(final Servis servis)
	{
		service = servis;
	}
    
	@Override
    public final void run()
    {
    	// Reads the reboot info from the shared list adapter, so ListaFragment.adapter must be
    	// set.
    	service.promptReboot(ListaFragment.adapter.getRebootInfo());
    }
}
