package com.callatix.flakiactionbar;

/**
 * Runs on its own thread; after 100 ms it opens a 600 ms exit window. Does nothing if a window is
 * already open.
 */
final class BackExitTask implements Runnable {

	BackExitTask(CallatixFragmentActionBarActivity activity) {
        this.activity = activity;
    }

	final CallatixFragmentActionBarActivity activity; 	

    @Override
    public final void run() {
    	if(!activity.exitPending){
	        try {
	            Thread.sleep(100); // let user release the key
	        } catch (InterruptedException ex) {
	        }
	        // a back press from now on exits
	        activity.exitPending = true;
	        try {
	            // keep the exit window open for a moment
	            Thread.sleep(600);
	        } catch (InterruptedException ex) {
	        }
	        
	        // close the exit window again
	        try{
	        	activity.exitPending = false;
	        }catch(Exception ex){};
    	}
	}}
