/*
 * Dialog button handler that closes the screen by finishing the AppManager activity it was built
 * with.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
    final AppManager appManager;

    ExitClickListener(final AppManager asus)
    {
    	appManager = asus;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int id)
    {
    	appManager.finish();
    }
}
