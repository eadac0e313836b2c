/*
 * Shows the missing-commands dialog for the AppManager held by the command check that posted this
 * task.
 */
package com.callatix.systemappmanager;

final class PostCheckRunnable implements Runnable
{
	final CommandCheckRunnable checkTask;
	
	PostCheckRunnable(final CommandCheckRunnable task)
	{
		checkTask = task;
	}
	
	@Override
    public final void run()
	{
	   	AppManager.showMissingCommandsDialog(checkTask.appManager);
	}
}
