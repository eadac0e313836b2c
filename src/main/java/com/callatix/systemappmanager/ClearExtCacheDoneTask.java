/*
 * Runs after ClearExtCacheTask to reload the sizes shown for the fragment's package.
 */
package com.callatix.systemappmanager;

/**
 * Passes the package name to loadSizesFor once ClearExtCacheTask has finished.
 */
final class ClearExtCacheDoneTask implements Runnable {
    final ClearExtCacheTask task;
    
    ClearExtCacheDoneTask(ClearExtCacheTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The package name is read again at run time from the fragment's packageInfo.
        DetailsFragment.loadSizesFor(task.fragment,
                task.fragment.packageInfo.getPackageName());
    }
}
