/*
 * Shows an error dialog with the not-mounted message and an Ok button; it must run on the UI
 * thread.
 */
package ru.evvadex.wffs;

class ShowNotMountedErrorRunnable implements Runnable
{
	final FileReceiverThread owner;

	ShowNotMountedErrorRunnable(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.showMessage(owner.activity.getString(R.string.str_error), owner.activity.getString(R.string.str_not_mounted), "Ok");
	}
}
