package com.callatix.systemappmanager;

/**
 * Passes the package name to loadSizesFor once ClearCacheTask has finished.
 */
final class ClearCacheDoneTask implements Runnable {
    final ClearCacheTask task;
    
    ClearCacheDoneTask(ClearCacheTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        DetailsFragment.loadSizesFor(task.fragment,
                task.fragment.packageInfo.getPackageName());
    }
}
