/*
 * Runnable that, when run, calls updateDetails on the fragment held by the given
 * PackageSizeObserver.
 */
package com.callatix.systemappmanager;

final class DelayedRefreshTask implements Runnable {
    final PackageSizeObserver owner;
    
    DelayedRefreshTask(PackageSizeObserver owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.updateDetails();
    }
}
