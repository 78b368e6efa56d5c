/*
 * When run, forwards to the receiver thread's askToOpen.
 */
package ru.evvadex.wffs;

class RunTransferRunnable implements Runnable
{
	final FileReceiverThread owner;

	RunTransferRunnable(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.askToOpen();
	}
}
