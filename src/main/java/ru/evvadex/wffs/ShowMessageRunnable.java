/*
 * Passes its stored text to the activity's setRecipientName; run it on the UI thread, since that
 * call updates the activity.
 */
package ru.evvadex.wffs;

class ShowMessageRunnable implements Runnable
{
	final FileReceiverThread owner;
	final String message;

	ShowMessageRunnable(FileReceiverThread owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run()
	{
		owner.activity.setRecipientName(this.message);
	}
}
