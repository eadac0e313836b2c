/*
 * Clears the external cache of the fragment's package, then hands control to ClearExtCacheDoneTask
 * through DetailsFragment.handler, which reloads the sizes.
 */
package com.callatix.systemappmanager;

/**
 * Empties the package's external cache folder through appList.clearExternalCache, then posts
 * ClearExtCacheDoneTask.
 */
final class ClearExtCacheTask implements Runnable {
    final DetailsFragment fragment;
    
    ClearExtCacheTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.appList.clearExternalCache(fragment.packageInfo.getPackageName());
        
        // Posting runs the follow-up on the handler's thread, and only after the clear call has
        // returned.
        DetailsFragment.handler.post(new ClearExtCacheDoneTask(this));
    }
}
