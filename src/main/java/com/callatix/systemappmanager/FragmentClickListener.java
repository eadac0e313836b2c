/*
 * Click listener for ListaFragment: only a click on its partitionInfoView acts, calling
 * buildPartitionInfo; other views are ignored.
 */
package com.callatix.systemappmanager;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {
    final ListaFragment fragment;

    FragmentClickListener(ListaFragment listaFragment) {
        this.fragment = listaFragment;
    }

    public final void onClick(View v) {
        if (v == this.fragment.partitionInfoView) {
            ListaFragment.buildPartitionInfo(this.fragment);
        }
    }
}
