package com.callatix.systemappmanager;

/**
 * Empties the package's cache folder through appList.clearCache, then posts
 * ClearCacheDoneTask.
 */
final class ClearCacheTask implements Runnable {
    final DetailsFragment fragment;
    
    ClearCacheTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.appList.clearCache(fragment.packageInfo.getPackageName());
        
        // Update the UI
        DetailsFragment.handler.post(new ClearCacheDoneTask(this));
    }
}
