package com.callatix.flakiactionbar;

import android.widget.Button;

import com.callatix.util.AppUtils;

/**
 * Runs on its own thread. The key is right only when it equals the id the stored-key check
 * computes for this device; the answer goes to the UI thread as an AuthResultTask.
 */
final class AuthCheckTask implements Runnable {
	final AuthButtonClickListener owner;
	private final String key;
	private final Button authButton;

	AuthCheckTask(AuthButtonClickListener owner, String key, Button authButton) {
		this.owner = owner;
		this.key = key;
		this.authButton = authButton;
	}

	@Override
	public final void run() {
		boolean authorized = key.equals(AppUtils.computeDeviceId());
		authButton.post(new AuthResultTask(this, authorized, key, authButton));
	}
}
