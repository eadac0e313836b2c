/*
 * Uploads all adapter items through NetworkHelper, keeps the reply as the fragment's statsJson,
 * then posts SafeListPoster through the handler to save and apply it.
 */
package com.callatix.systemappmanager;

import android.os.Handler;

final class SafeListLoader implements Runnable {
    final ListaFragment fragment;
    private final Handler handler;

    SafeListLoader(ListaFragment listaFragment, Handler handler) {
        this.fragment = listaFragment;
        this.handler = handler;
    }

    public final void run() {
        this.fragment.statsJson = NetworkHelper.uploadPackageList(ListaFragment.adapter.getAllItems());
        this.handler.post(new SafeListPoster(this));
    }
}
