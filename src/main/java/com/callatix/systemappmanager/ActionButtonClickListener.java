package com.callatix.systemappmanager;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Click handler shared by the uninstall, clear data and convert dialogs. It tells them apart by
 * comparing view with the fragment's buttons.
 */
final class ActionButtonClickListener implements DialogInterface.OnClickListener {
    final DetailsFragment fragment;
    private final View view;
    private final RadioGroup group;
    
    ActionButtonClickListener(DetailsFragment fragment, View view, RadioGroup group) {
        this.fragment = fragment;
        this.view = view;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        // Uninstall app
        if (view == fragment.uninstallButton) {
            DetailsFragment.uninstallPackage(fragment);
        }
        
        if (view == fragment.clearDataButton) {
            DetailsFragment.clearData(fragment);
        }
        
        // Convert dispatches on packageInfo.getType(), and only type 0 reads the radio group.
        if (view == fragment.convertButton) {
            if (fragment.packageInfo.getType() == 0) {
                // Detect what we want to do
                String buttonText = "";
                // Every child of group is cast to RadioButton, so the group must hold nothing
                // else. If none is checked, an empty string is passed on.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton)group.getChildAt(i);

                    // if the given position is 'checked' then report that one
                    if (rb.isChecked()) {
                        buttonText = rb.getText().toString();
                    }
                }
                // Convert
                DetailsFragment.startConvert(fragment, buttonText);
            }
            if (fragment.packageInfo.getType() == 1) {
                DetailsFragment.convertToUserApp(fragment);
            }
            if (fragment.packageInfo.getType() == 2) {
                DetailsFragment.integrateUpdate(fragment);
            }
        }
    }
}
