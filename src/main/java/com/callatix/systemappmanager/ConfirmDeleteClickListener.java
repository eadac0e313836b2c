/*
 * Dialog button listener for one package: a click calls ListaFragment.sendVote with false and the
 * stored package name, ignoring the dialog and button arguments.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class ConfirmDeleteClickListener implements android.content.DialogInterface.OnClickListener {
    private final String packageName;
    final ListaFragment fragment;

    ConfirmDeleteClickListener(ListaFragment fragment, String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;
    }

    public final void onClick(DialogInterface arg0, int arg1) {
        ListaFragment.sendVote(this.fragment, false, packageName);
    }
}
