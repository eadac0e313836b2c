/*
 * Opens details for a tapped row: its AppItem becomes the AppManager activity's selected app
 * before the details fragment replaces the list and the settings button is hidden.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;

final class AppClickListener implements AdapterView.OnItemClickListener {
    final ListaFragment fragment;

    AppClickListener(ListaFragment listaFragment) {
        this.fragment = listaFragment;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppItem appItem = (AppItem) ListaFragment.adapter.getItem(position);
        ((AppManager) this.fragment.getActivity()).setSelectedApp(appItem);
        // Created on the first tap and kept on the list fragment, so later taps reuse it.
        if (this.fragment.detailsFragment == null) {
            this.fragment.detailsFragment = new DetailsFragment();
        }
        ((AppManager) this.fragment.getActivity()).switchFragments(this.fragment.detailsFragment, this.fragment);
        ((AppManager) this.fragment.getActivity()).hideSettingsButton();
    }
}
