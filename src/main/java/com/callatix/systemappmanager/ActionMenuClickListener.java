/*
 * Dismisses the batch action dialog on every tap, then runs the AppManager batch operation that
 * matches the tapped view's String tag. A null or unrecognized tag only closes the dialog.
 */
package com.callatix.systemappmanager;

import android.view.View;

final class ActionMenuClickListener implements View.OnClickListener {
	final AppManager appManager;

	ActionMenuClickListener(AppManager appManager1) {
		appManager = appManager1;
	}

	@Override
	public final void onClick(View view) {
		appManager.batchDialog.dismiss();
		String tag = (String) view.getTag();
		if (tag != null) {
			if (tag.equals("uninstall")) AppManager.uninstallAll(appManager);
			if (tag.equals("cache")) AppManager.clearAllCache(appManager);
			if (tag.equals("convert")) AppManager.convertAll(appManager);
			if (tag.equals("backup")) AppManager.backupAll(appManager);
		}
	}
}
