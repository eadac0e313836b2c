/*
 * Dialog button handler that calls AppManager.checkCommands again, so the command check is
 * repeated.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class ManagerRetryClickListener implements DialogInterface.OnClickListener
{
    final AppManager appManager;

    ManagerRetryClickListener(final AppManager asus)
    {
    	appManager = asus;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int id)
    {
        AppManager.checkCommands(appManager);
    }
}
