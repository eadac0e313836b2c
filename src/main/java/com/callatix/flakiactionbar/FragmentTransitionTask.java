package com.callatix.flakiactionbar;

/**
 * Runs on its own thread; after the medium animation time it ends the switch, so the next
 * switchFragments or goBack is taken. It touches no views.
 */
final class FragmentTransitionTask implements Runnable {
	FragmentTransitionTask(CallatixFragmentActionBarActivity activity) {
		this.outer = activity;
	}

	final CallatixFragmentActionBarActivity outer;

	@Override
	public final void run() {
		try {
			Thread.sleep(outer.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		} catch (InterruptedException ex) {
		}
		outer.transitioning = false;
	}
}
