/*
 * Passes the selected spinner position straight to the shared adapter as its filter index, so
 * entry order must match the adapter's filters; losing selection does nothing.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    final ListaFragment fragment;

    ItemSelectListener(ListaFragment listaFragment) {
        this.fragment = listaFragment;
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        ListaFragment.adapter.setFilter(i);
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
