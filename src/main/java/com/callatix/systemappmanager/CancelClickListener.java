/*
 * Dialog button listener whose click does nothing, so that button only closes the dialog.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final ListaFragment fragment;

    CancelClickListener(ListaFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface arg0, int arg1) {
    }
}
