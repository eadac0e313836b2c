package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ListaFragment fragment;
    private final String packageName;

    ConfirmClickListener(ListaFragment listaFragment, String str) {
        this.fragment = listaFragment;
        this.packageName = str;
    }

    /**
     * Confirming the dialog sends a safe vote for the stored package name.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListaFragment.sendVote(this.fragment, true, this.packageName);
    }
}
