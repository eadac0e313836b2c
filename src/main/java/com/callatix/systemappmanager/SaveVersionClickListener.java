/*
 * Records the version it was built with in the private sysCleaner preferences, then reinitializes
 * AppManager.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SaveVersionClickListener implements DialogInterface.OnClickListener
{
	private final int version;
	
    final AppManager appManager;

    SaveVersionClickListener(final AppManager appMgr, final int ver)
    {
    	appManager = appMgr;
    	version = ver;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
		SharedPreferences sharedPrefs = appManager.getSharedPreferences("sysCleaner", 0);
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		prefsEditor.putInt("zadnjaVerzija", version);
		// commit writes synchronously, so zadnjaVerzija is already stored when initialize() runs.
		prefsEditor.commit();
		appManager.initialize();
    }
}
