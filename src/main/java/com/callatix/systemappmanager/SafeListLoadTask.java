package com.callatix.systemappmanager;

import android.os.Handler;
import com.callatix.util.AppUtils;

/**
 * Once the app list has loaded, uploads the package list, stores the reply under the preference key
 * safeLista, then posts it to CallbackRunnable.
 */
final class SafeListLoadTask implements Runnable {
    final AppManager appManager;
    private final Handler handler;
    
    SafeListLoadTask(AppManager appManager, Handler handler) {
        this.appManager = appManager;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Waits until the list screen has loaded every app (its loading dialog has closed).
        while (appManager.appListAdapter == null || appManager.listaFragment.dialog == null || appManager.listaFragment.dialog.isShowing()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
        final String lista = NetworkHelper.uploadPackageList(appManager.appListAdapter.getAllItems());
        AppUtils.putPrefString("safeLista", lista, appManager);

        handler.post(new CallbackRunnable(this, lista));
    }
}
