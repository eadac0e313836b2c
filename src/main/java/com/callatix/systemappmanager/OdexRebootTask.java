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
    	// Refreshes the shared list adapter, so ListaFragment.adapter must be
    	// set.
    	ListaFragment.adapter.notifyDataSetChanged();
    }
}
