/*
 * Dialog button handler that lets AppManager carry on without the required shell commands by
 * calling goOnWithoutCommands.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class ManagerActionClickListener implements DialogInterface.OnClickListener
{
    final AppManager appManager;

    ManagerActionClickListener(final AppManager mgr)
    {
    	appManager = mgr;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int id)
    {
        AppManager.goOnWithoutCommands(appManager);
    }
}
