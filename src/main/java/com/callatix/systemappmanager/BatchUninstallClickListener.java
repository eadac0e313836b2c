/*
 * Toggles batch uninstall. During a running uninstall, a tap only sets the Servis cancel flag.
 * Otherwise it starts Servis with action code 10 and the app and data flags, then goes back and
 * refreshes the settings button.
 */
package com.callatix.systemappmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class BatchUninstallClickListener implements View.OnClickListener {
	final BatchUninstall fragment;

	BatchUninstallClickListener(BatchUninstall u) {
		fragment = u;
	}

	@Override
	public final void onClick(View view) {
		if (Servis.uninstalling) Servis.cancelUninstall = true; else {
			final Intent intent = new Intent(fragment.getActivity(), Servis.class);
			final Bundle bundle = new Bundle();
			bundle.putInt("akcija", 10);
			bundle.putBoolean("app", true);
			bundle.putBoolean("data", true);
			bundle.putString("backupName", "");
			intent.putExtras(bundle);
			fragment.getActivity().startService(intent);
			((AppManager)fragment.getActivity()).goBack();
			((AppManager)fragment.getActivity()).updateSettingsButton();
		}
	}
}
