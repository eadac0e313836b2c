/*
 * Dialog button listener whose onClick runs no code; it only keeps the DetailsFragment it was
 * built with.
 */
package com.callatix.systemappmanager;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    
    DismissDialogListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
