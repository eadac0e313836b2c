package com.callatix.systemappmanager;

import android.os.Handler;
import com.callatix.util.AppUtils;

/**
 * Once the app list has loaded, uploads the package list, stores the reply under the preference key
 * safeLista, then posts it to CallbackRunnable.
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
        // Waits until the list screen has loaded every app (its loading dialog has closed).
        while (fragment.appListAdapter == null || fragment.listaFragment.dialog == null || fragment.listaFragment.dialog.isShowing()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
        final String lista = NetworkHelper.uploadPackageList(fragment.appListAdapter.getAllItems());
        AppUtils.putPrefString("safeLista", lista, fragment);

        handler.post(new CallbackRunnable(this, lista));
    }
}
