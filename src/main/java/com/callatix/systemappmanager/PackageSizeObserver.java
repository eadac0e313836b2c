package com.callatix.systemappmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.callatix.util.AppUtils;

import java.util.concurrent.Semaphore;

/**
 * Receives the package sizes and stores them in the fragment's app item.
 */
class PackageSizeObserver extends IPackageStatsObserver.Stub
{
    final DetailsFragment fragment;
    private final Semaphore semaphore;

    PackageSizeObserver(final DetailsFragment fragment, final Semaphore semaphore)
    {
        this.fragment = fragment;
        this.semaphore = semaphore;
    }

    @Override
    public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded)
    {
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
        {
            fragment.packageInfo.setExternalCacheSize(pStats.externalCacheSize);
        }
        fragment.packageInfo.setDataSize(pStats.dataSize);
        fragment.packageInfo.setExternalDataSize(pStats.cacheSize);
        fragment.packageInfo.setSizesLoaded(true);
        // cacheSize is stored through setExternalDataSize, which is the getter updateDetails shows
        // as cache size. dataSize goes through setDataSize. sizesLoaded marks the sizes as
        // loaded.
        DetailsFragment.handler.post(new DelayedRefreshTask(this));
        semaphore.release();
    }
}
