package ru.evvadex.wffs;

class SetStatusTextRunnable implements Runnable
{
	final FileReceiverThread owner;
	final String text;

	SetStatusTextRunnable(FileReceiverThread owner, String text)
	{
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run()
	{
		// Writes the recipient field. StatusPollTask stops polling once this text is non-empty.
		owner.activity.recipientIpView.setText(text);
	}
}
