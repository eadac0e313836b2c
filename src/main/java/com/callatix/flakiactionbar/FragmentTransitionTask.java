/*
 * Sleeps for the platform's medium animation time, read from resources when it runs, then clears
 * the activity's transitioning flag from this worker thread.
 */
package com.callatix.flakiactionbar;

/**
 * Runs on its own thread; after the medium animation time it ends the switch, so the next
 * switchFragments or goBack is taken. It touches no views.
 */
final class FragmentTransitionTask implements Runnable {
	FragmentTransitionTask(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

	final CallatixFragmentActionBarActivity activity;

	@Override
	public final void run() {
		try {
			Thread.sleep(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		} catch (InterruptedException ex) {
		}
		activity.transitioning = false;
	}
}
