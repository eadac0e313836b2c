package com.callatix.systemappmanager;

/**
 * Marks the package through appList.markDefault, then posts ClearDefaultsDoneTask; no shell
 * command runs here.
 */
final class ClearDefaultsTask implements Runnable {
    final DetailsFragment fragment;
    
    ClearDefaultsTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.appList.markDefault(fragment.packageInfo.getPackageName());
        
        DetailsFragment.handler.post(new ClearDefaultsDoneTask(this));
    }
}
