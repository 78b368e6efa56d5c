/*
 * Puts the buttons into the busy state, with stop enabled and send disabled; this is the inverse
 * of ResetButtonStateRunnable.
 */
package ru.evvadex.wffs;

class ToggleButtonStateRunnable implements Runnable
{
	final FileReceiverThread owner;

	ToggleButtonStateRunnable(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.stopButton.setEnabled(true);
		owner.activity.sendButton.setEnabled(false);
	}
}
