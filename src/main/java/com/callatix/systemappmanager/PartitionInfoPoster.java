/*
 * Hands the loader's fragment to ListaFragment.showPartitionInfo on the handler's thread once the
 * loader's rows are added.
 */
package com.callatix.systemappmanager;

final class PartitionInfoPoster implements Runnable {
    final PartitionInfoLoader loadTask;

    PartitionInfoPoster(PartitionInfoLoader partitionInfoLoader) {
        this.loadTask = partitionInfoLoader;
    }

    public final void run() {
        ListaFragment.showPartitionInfo(this.loadTask.fragment);
    }
}
