/*
 * Passes the selected spinner position unchanged to the BatchBackup adapter as its filter index,
 * so the list refilters on each selection. Clearing the selection does nothing.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;

final class BatchBackupSpinnerListener implements AdapterView.OnItemSelectedListener {
	final BatchBackup batchBackup;

	BatchBackupSpinnerListener(BatchBackup b) {
		batchBackup = b;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		batchBackup.adapter.setFilter(position);
	}

	@Override
	public final void onNothingSelected(AdapterView adapter) {
	}
}
