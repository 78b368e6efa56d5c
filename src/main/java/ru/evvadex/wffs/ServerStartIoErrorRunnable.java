/*
 * Shows the cannot-start-server status and an exception dialog; the "(1)" tag in the text
 * separates this IOException case from the SocketException one.
 */
package ru.evvadex.wffs;

import java.io.IOException;

class ServerStartIoErrorRunnable implements Runnable
{
	final FileReceiverThread owner;
	final IOException exception;

	ServerStartIoErrorRunnable(FileReceiverThread owner, IOException exception)
	{
		this.owner = owner;
		this.exception = exception;
	}

	@Override
	public void run()
	{
		owner.activity.showStatus(R.string.str_cannot_start_server, null);
		owner.activity.showMessage(owner.activity.getString(R.string.str_exception), exception.toString() + " (1): " + exception.getMessage(), "Ok");
	}
}
