package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ListaFragment fragment;
    private final String path;

    ConfirmClickListener(ListaFragment listaFragment, String str) {
        this.fragment = listaFragment;
        this.path = str;
    }

    /**
     * Confirming the dialog runs the action for the stored path with true.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListaFragment.sendVote(this.fragment, true, this.path);
    }
}
