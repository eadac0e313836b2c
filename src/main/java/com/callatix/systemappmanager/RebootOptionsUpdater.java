/*
 * Ticks all three cleanup boxes of the reboot screen, for cache, Dalvik cache and external cache,
 * through its RebootDelayTask's fragment.
 */
package com.callatix.systemappmanager;

final class RebootOptionsUpdater implements Runnable {
    final RebootDelayTask task;

    RebootOptionsUpdater(RebootDelayTask rebootDelayTask) {
        this.task = rebootDelayTask;
    }

    public final void run() {
        this.task.fragment.cacheCheckBox.setChecked(true);
        this.task.fragment.dalvikCacheCheckBox.setChecked(true);
        this.task.fragment.extCacheCheckBox.setChecked(true);
    }
}
