/*
 * Dialog button handler whose click does nothing, so pressing the button has no effect beyond what
 * the dialog itself does.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class EmptyManagerClickListener implements DialogInterface.OnClickListener
{
    final AppManager appManager;

    EmptyManagerClickListener(final AppManager mgr)
    {
    	appManager= mgr;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int id)
    {}
}
