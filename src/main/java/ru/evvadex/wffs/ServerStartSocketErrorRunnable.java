/*
 * Shows the cannot-start-server status and an exception dialog for a SocketException, tagged "(2)"
 * so it can be told apart from the general IOException message.
 */
package ru.evvadex.wffs;

import java.net.SocketException;

class ServerStartSocketErrorRunnable implements Runnable
{
	final FileReceiverThread owner;
	final SocketException exception;

	ServerStartSocketErrorRunnable(FileReceiverThread owner, SocketException exception)
	{
		this.owner = owner;
		this.exception = exception;
	}

	@Override
	public void run()
	{
		owner.activity.showStatus(R.string.str_cannot_start_server, null);
		owner.activity.showMessage(owner.activity.getString(R.string.str_exception), exception.toString() + " (2): " + exception.getMessage(), "Ok");
	}
}
