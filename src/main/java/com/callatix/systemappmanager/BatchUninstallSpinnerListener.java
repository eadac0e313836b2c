/*
 * Hands the chosen spinner index straight to the BatchUninstall fragment's adapter as its filter.
 * Clearing the selection changes nothing.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;

final class BatchUninstallSpinnerListener implements AdapterView.OnItemSelectedListener {
	final BatchUninstall fragment;

	BatchUninstallSpinnerListener(BatchUninstall u) {
		fragment = u;
	}

	@Override
	public final void onItemSelected(AdapterView arg0, View arg1, int index, long arg3) {
		fragment.adapter.setFilter(index);
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {
	}
}
