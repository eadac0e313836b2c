/*
 * Runs after SafeListLoader, storing its returned string under "safeLista" before applying it, so
 * the next scan starts from this reply.
 */
package com.callatix.systemappmanager;

import com.callatix.util.AppUtils;

final class SafeListPoster implements Runnable {
    final SafeListLoader loader;

    SafeListPoster(SafeListLoader safeListLoader) {
        this.loader = safeListLoader;
    }

    public final void run() {
        AppUtils.putPrefString("safeLista", this.loader.fragment.statsJson, this.loader.fragment.getActivity());
        ListaFragment.adapter.applySafeList(this.loader.fragment.statsJson);
    }
}
