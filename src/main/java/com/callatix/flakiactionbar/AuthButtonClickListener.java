/*
 * On a tap, disables the button and starts an AuthCheckTask thread with the key field's current
 * text and the button.
 */
package com.callatix.flakiactionbar;

import android.view.View;
import android.widget.Button;

/**
 * The key screen's button: disables itself until the check has answered.
 */
final class AuthButtonClickListener implements View.OnClickListener {
	final AutorizacijaFragment fragment;

	AuthButtonClickListener(AutorizacijaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Disabled before the thread starts, so a second tap cannot start a second check.
		v.setEnabled(false);
		new Thread(new AuthCheckTask(this, fragment.kljucAutorizacije.getText().toString(), (Button) v)).start();
	}
}
