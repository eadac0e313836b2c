/*
 * Carries the typed key and the button from AuthButtonClickListener onto a worker thread; the
 * answer goes back through the button's post, so AuthResultTask runs on the UI thread.
 */
package com.callatix.flakiactionbar;

import android.widget.Button;

/**
 * Runs on its own thread and refuses every key: keys are the maker's licence service's to grant,
 * and nothing here serves it, so the key screen lets no key pass and the licence check stays in
 * force. The answer goes to the UI thread as an AuthResultTask.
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
		// The key is only passed along with the false answer, never examined.
		authButton.post(new AuthResultTask(this, false, key, authButton));
	}
}
