/*
 * Finishes a scan on the handler's thread. The list gets the filled adapter and its click
 * handlers, the filter spinner becomes clickable, and the scan's dialog is retitled and reused
 * while sizes are calculated. The safe list read from preferences during the scan is applied last.
 */
package com.callatix.systemappmanager;

final class ScanResultPoster implements Runnable {
    final InstalledAppScanner scanTask;

    ScanResultPoster(InstalledAppScanner installedAppScanner) {
        this.scanTask = installedAppScanner;
    }

    public final void run() {
        this.scanTask.fragment.listView.setAdapter(ListaFragment.adapter);
        this.scanTask.fragment.filterSpinner.setClickable(true);
        this.scanTask.fragment.listView.setOnItemClickListener(this.scanTask.fragment.itemClickListener);
        this.scanTask.fragment.listView.setOnItemLongClickListener(this.scanTask.fragment.itemLongClickListener);
        this.scanTask.fragment.dialog.setTitle(this.scanTask.fragment.getActivity().getString(R.string.calculating_sizes));
        ListaFragment.adapter.calculateSizes(this.scanTask.fragment.dialog);
        ListaFragment.adapter.applySafeList(this.scanTask.fragment.statsJson);
    }
}
