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
		// Writes peerText. StatusPollTask stops polling once this text is non-empty.
		owner.activity.peerText.setText(text);
	}
}
