package ru.evvadex.wffs;

import java.util.TimerTask;

class StatusPollTask extends TimerTask
{
	final MulticastSetupThread thread;

	StatusPollTask(MulticastSetupThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void run()
	{
		// A non-empty peerText means a peer answered, so polling stops. Otherwise "notify" is
		// broadcast again.
		if(thread.activity.peerText.getText().length() > 0)
		{
			thread.activity.runOnUiThread(new EnableRunnable(this));

			thread.activity.notifyTimer.cancel();
		}
		else
		{
			MainActivity.broadcast(thread.activity, "notify");
		}
	}
}
