package com.callatix.systemappmanager;

import android.os.Handler;
import com.callatix.util.AppUtils;

/**
 * Uploads the package list, stores the reply under the preference key safeLista, then posts it to
 * CallbackRunnable.
 */
final class SafeListLoadTask implements Runnable {
    final AppManager fragment;
    private final Handler handler;
    
    SafeListLoadTask(AppManager fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public final void run() {
        new NetworkHelper();
        final String lista = NetworkHelper.uploadPackageList(fragment.listener.getPackageList());
        AppUtils.putPrefString("safeLista", lista, fragment);

        handler.post(new CallbackRunnable(this, lista));
    }
}
