/*
 * Re-applies the fragment's stored safe-list string to the shared adapter, reaching the fragment
 * through its ReportRunnable.
 */
package com.callatix.systemappmanager;

final class RefreshAdapterTask implements Runnable {
    final ReportRunnable owner;

    RefreshAdapterTask(ReportRunnable reportRunnable) {
        this.owner = reportRunnable;
    }

    public final void run() {
        ListaFragment.adapter.applySafeList(this.owner.fragment.statsJson);
    }
}
