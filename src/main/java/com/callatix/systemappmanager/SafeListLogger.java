/*
 * Saves the fragment's statsJson under "safeLista", where the next scan reads it back, then
 * applies it to the shared adapter.
 */
package com.callatix.systemappmanager;

import com.callatix.util.AppUtils;

final class SafeListLogger implements Runnable {
    final ListaFragment fragment;

    SafeListLogger(ListaFragment listaFragment) {
        this.fragment = listaFragment;
    }

    public final void run() {
        AppUtils.putPrefString("safeLista", this.fragment.statsJson, this.fragment.getActivity());
        ListaFragment.adapter.applySafeList(this.fragment.statsJson);
    }
}
