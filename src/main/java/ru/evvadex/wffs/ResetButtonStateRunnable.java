/*
 * Returns the buttons to idle, with stop disabled and send enabled; it updates views, so it must
 * run on the UI thread.
 */
package ru.evvadex.wffs;

class ResetButtonStateRunnable implements Runnable
{
	final FileReceiverThread owner;

	ResetButtonStateRunnable(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.stopButton.setEnabled(false);
		owner.activity.sendButton.setEnabled(true);
	}
}
