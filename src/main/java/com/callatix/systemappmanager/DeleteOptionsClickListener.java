package com.callatix.systemappmanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Both boxes are read at click time, so the user's final choice is passed. The argument order is
 * data first, then cache.
 */
final class DeleteOptionsClickListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    private final CheckBox dataBox;
    private final CheckBox cacheBox;
    
    DeleteOptionsClickListener(DetailsFragment fragment, CheckBox dataBox, CheckBox cacheBox) {
        this.fragment = fragment;
        this.dataBox = dataBox;
        this.cacheBox = cacheBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DetailsFragment.startBackup(fragment,
                dataBox.isChecked(),
                cacheBox.isChecked());
    }
}
