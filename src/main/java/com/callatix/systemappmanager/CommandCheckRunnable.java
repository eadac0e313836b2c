/*
 * Checks that seven shell commands are available. If they all are, it sets the busy preference;
 * otherwise it hands off to PostCheckRunnable through the handler, which shows the
 * missing-commands dialog.
 */
package com.callatix.systemappmanager;

import android.os.Handler;

import com.callatix.util.AppUtils;

final class CommandCheckRunnable implements Runnable
{
    private final Handler handler;
    
    final AppManager appManager;
    
    CommandCheckRunnable(final AppManager appMgr, final Handler h)
    {
    	appManager = appMgr;
    	handler = h;
    }
    
    @Override
    public final void run()
    {
	    // Each flag is 1 if AppManager.hasCommand reports the command and 0 otherwise. If only tar
	    // is missing, maskaIU is 0 and the AND below yields 0.
	    final int maskaU  = AppManager.hasCommand("cp") ? 1 : 0;
	    final int maskaUU = AppManager.hasCommand("find /data/app") ? 1 : 0;
	    final int maskaIIU = AppManager.hasCommand("df") ? 1 : 0;
	    final int maskaIU  = AppManager.hasCommand("tar") ? 1 : 0;
	    final int maskaUI  = AppManager.hasCommand("mv") ? 1 : 0;
	    final int maskaUUU = AppManager.hasCommand("ln") ? 1 : 0;
	    final int maskaUUI = AppManager.hasCommand("grep") ? 1 : 0;
	    // all commands must be available
	    final int rezultat = maskaU & maskaUU  & maskaIIU & maskaIU & maskaUI & maskaUUU & maskaUUI;
	    
	    if(rezultat == 1)
	    {
	    	 AppUtils.putPrefBoolean("busy", true, appManager );
	    }
	    else
	    {
	    	// Posting to the handler runs the dialog step on the handler's looper thread rather
	    	// than on the thread running this check.
	    	handler.post(new PostCheckRunnable(this));
	    }
    }
}
