/*
 * Handler-thread follow-up to TogglePackageEnabledTask: refreshes details, re-enables the disable
 * button, hides the buttons and tells the app list its data changed.
 */
package com.callatix.systemappmanager;

final class TogglePackageEnabledDone implements Runnable {
    final TogglePackageEnabledTask task;
    
    TogglePackageEnabledDone(TogglePackageEnabledTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Update the buttons
        task.fragment.updateDetails();
        task.fragment.disableButton.setEnabled(true);
        task.fragment.hideButtons();
        task.fragment.appList.notifyDataSetChanged();
    }
}
