/*
 * Waits 200 ms, or less if interrupted, then posts RebootOptionsUpdater to the cache check box so
 * the boxes change on the UI thread.
 */
package com.callatix.systemappmanager;

final class RebootDelayTask implements Runnable {
    final RebootFragment fragment;

    RebootDelayTask(RebootFragment rebootFragment) {
        this.fragment = rebootFragment;
    }

    public final void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        this.fragment.cacheCheckBox.post(new RebootOptionsUpdater(this));
    }
}
