/*
 * Shows an error dialog with the old-version message and an Ok button; it must run on the UI
 * thread.
 */
package ru.evvadex.wffs;

class ShowOldVersionErrorRunnable implements Runnable
{
	final FileReceiverThread owner;

	ShowOldVersionErrorRunnable(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.showMessage(owner.activity.getString(R.string.str_error), owner.activity.getString(R.string.str_old_version), "Ok");
	}
}
