package com.callatix.systemappmanager;

import android.content.DialogInterface;

/**
 * Klasa koja nema svrhe nego samo obrisati sam sebe
 * 
 */
final class EmptyDialogListener implements DialogInterface.OnClickListener
{
    final AppManager appManager;

    EmptyDialogListener(final AppManager appMgr)
    {
    	appManager = appMgr;
    }
    
    /**
     * Empty body: a click changes no state and reads neither argument.
     */
    @Override
    public final void onClick(DialogInterface dialog,int id)
    {}
}
