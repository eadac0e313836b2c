/*
 * Worker that flips a package between enabled and disabled with pm, confirms the new state by
 * listing packages, and posts TogglePackageEnabledDone to the fragment's handler.
 */
package com.callatix.systemappmanager;

import com.callatix.util.RootShell;

final class TogglePackageEnabledTask implements Runnable {
    final DetailsFragment fragment;
    
    TogglePackageEnabledTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Toggle the package and double check it
        String id = fragment.packageInfo.getPackageName();
        // The disabled flag changes only when the listing confirms the new state; if pm did not
        // act, the flag keeps its old value.
        if (fragment.packageInfo.isDisabled()) {
            RootShell.exec("pm enable "+ id);
            // pm list packages -e lists enabled packages matching the name, so finding id there
            // confirms the enable.
            if (RootShell.exec("pm list packages -e "+ id).contains(id))
                fragment.packageInfo.setDisabled(false);
        }
        else {
            RootShell.exec("pm disable "+ id);
            // -d lists disabled packages instead.
            if (RootShell.exec("pm list packages -d "+ id).contains(id))
                fragment.packageInfo.setDisabled(true);
        }
        
        // Update the UI
        DetailsFragment.handler.post(new TogglePackageEnabledDone(this));
    }
}
