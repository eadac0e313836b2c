/*
 * Applies the result of an authorization check. It reaches the activity through the check task's
 * owner fragment. On success it records the key, shows a toast, marks the activity authorized and
 * steps back one fragment. On failure it shows a toast and re-enables the button.
 */
package com.callatix.flakiactionbar;

import android.widget.Button;
import android.widget.Toast;

final class AuthResultTask implements Runnable{
	final AuthCheckTask checkTask;
    private final boolean authorized;
	private final String key;
	private final Button authButton;

	AuthResultTask(AuthCheckTask checkTask, boolean authorized, String key, Button authButton) {
	       this.checkTask = checkTask;
	       this.authorized = authorized;
	       this.key = key;
	       this.authButton = authButton;
	   }

	   @Override
	   public final void run() {

		    if(authorized){
		    	AutorizacijaFragment.authenticate(key);
		    	Toast.makeText(checkTask.owner.fragment.getActivity(), "Authorized ok!!!", Toast.LENGTH_LONG).show();
		    	((CallatixFragmentActionBarActivity) checkTask.owner.fragment.getActivity()).markAuthorized();
		    	((CallatixFragmentActionBarActivity) checkTask.owner.fragment.getActivity()).goBack();
		    }else{
		    	Toast.makeText(checkTask.owner.fragment.getActivity(), "NOT AUTHORIZED", Toast.LENGTH_LONG).show();
		    	// The button is enabled again so the user can retry a rejected check.
		    	authButton.setEnabled(true);
		    }
		    		
	   }
}
