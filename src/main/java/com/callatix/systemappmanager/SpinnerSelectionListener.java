package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen entry as the item's convert target, so the choice is still there when a recycled row is
 * bound again.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final AppListAdapter adapter;

    SpinnerSelectionListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's tag holds the row position set during binding.
        int pos = ((Integer) parent.getTag()).intValue();
        ((AppItem) this.adapter.getItem(pos)).setConvertTarget((String) parent.getItemAtPosition(position));
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
