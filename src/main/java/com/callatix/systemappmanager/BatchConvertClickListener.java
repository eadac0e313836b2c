/*
 * Toggles batch conversion. While Servis reports a conversion running, a tap only raises its
 * cancel flag. Otherwise it starts Servis with action code 11, the app and data flags and the
 * /system/app path, then goes back and refreshes the settings button.
 */
package com.callatix.systemappmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class BatchConvertClickListener implements View.OnClickListener {
	final BatchConvert fragment;

	BatchConvertClickListener(BatchConvert convert) {
		fragment = convert;
	}

	@Override public final void onClick(View view) {
		if (Servis.converting) Servis.cancelConvert = true; else {
			final Intent serviceIntent = new Intent(fragment.getActivity(), Servis.class);
			final Bundle bundle = new Bundle();
			bundle.putInt("akcija", 11);
			bundle.putBoolean("app", true);
			bundle.putBoolean("data", true);
			bundle.putString("appPath", "/system/app");
			serviceIntent.putExtras(bundle);
			fragment.getActivity().startService(serviceIntent);
			((AppManager)fragment.getActivity()).goBack();
			((AppManager)fragment.getActivity()).updateSettingsButton();
		}
	}
}
