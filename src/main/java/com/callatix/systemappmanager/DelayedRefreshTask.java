package com.callatix.systemappmanager;

/**
 * Runs updateDetails again on the fragment reached through owner.
 */
final class DelayedRefreshTask implements Runnable {
    final DetailsFragment$6 owner;
    
    DelayedRefreshTask(DetailsFragment$6 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.updateDetails();
    }
}
