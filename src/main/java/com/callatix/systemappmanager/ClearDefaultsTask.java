package com.callatix.systemappmanager;

/**
 * Empties the package's external cache folder through appList.clearExternalCache, then posts
 * ClearDefaultsDoneTask.
 */
final class ClearDefaultsTask implements Runnable {
    final DetailsFragment fragment;
    
    ClearDefaultsTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.appList.clearExternalCache(fragment.packageInfo.getPackageName());
        
        DetailsFragment.handler.post(new ClearDefaultsDoneTask(this));
    }
}
