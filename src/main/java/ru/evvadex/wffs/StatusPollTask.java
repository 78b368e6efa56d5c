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
		// A filled recipient field means a peer answered, so polling stops. Otherwise "notify" is
		// broadcast again.
		if(thread.activity.recipientIpView.getText().length() > 0)
		{
			thread.activity.runOnUiThread(new EnableRunnable(this));

			thread.activity.timer.cancel();
		}
		else
		{
			thread.activity.startSendingThread("notify");
		}
	}
}
