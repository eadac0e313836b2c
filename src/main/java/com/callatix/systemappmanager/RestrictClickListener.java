/*
 * Dialog button handler that stores true under the ogranicenje preference through
 * AppUtils.putPrefBoolean, using AppManager as the context.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

import com.callatix.util.AppUtils;

final class RestrictClickListener implements DialogInterface.OnClickListener
{
    final AppManager appManager;

    RestrictClickListener(final AppManager mgr)
    {
    	appManager = mgr;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int id)
    {
		AppUtils.putPrefBoolean("ogranicenje", true, appManager);    		
    }
}
