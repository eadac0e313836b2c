package com.callatix.systemappmanager;

/**
 * Marks the package through appList.markSafe, then posts ClearCacheDoneTask; no shell command runs
 * here.
 */
final class ClearCacheTask implements Runnable {
    final DetailsFragment fragment;
    
    ClearCacheTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.appList.markSafe(fragment.packageInfo.getPackageName());
        
        // Update the UI
        DetailsFragment.handler.post(new ClearCacheDoneTask(this));
    }
}
