package com.callatix.systemappmanager;

/**
 * Passes the package name to loadSizesFor once ClearDefaultsTask has finished.
 */
final class ClearDefaultsDoneTask implements Runnable {
    final ClearDefaultsTask task;
    
    ClearDefaultsDoneTask(ClearDefaultsTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        DetailsFragment.loadSizesFor(task.fragment,
                task.fragment.packageInfo.getPackageName());
    }
}
