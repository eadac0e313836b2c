/*
 * Sets the reboot screen's status text to the string it carries; it must run on the thread that
 * owns that view.
 */
package com.callatix.systemappmanager;

final class StatusTextUpdater implements Runnable {
    final RebootFragment fragment;
    private final String status;

    StatusTextUpdater(RebootFragment rebootFragment, String str) {
        this.fragment = rebootFragment;
        this.status = str;
    }

    public final void run() {
        this.fragment.statusText.setText(this.status);
    }
}
