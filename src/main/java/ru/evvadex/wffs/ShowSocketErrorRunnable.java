/*
 * Shows an error dialog for a socket failure, tagged (3) so it can be told apart from the
 * unknown-host and I/O variants.
 */
package ru.evvadex.wffs;

import java.net.SocketException;

class ShowSocketErrorRunnable implements Runnable {
	
	final FileSenderThread sender;
	final SocketException error;
	
	ShowSocketErrorRunnable(FileSenderThread fileSenderThread, SocketException socketException){
		sender = fileSenderThread;
		error = socketException;
	}

	@Override
	public void run() {
		sender.activity.showMessage(sender.activity.getString(R.string.str_exception), 
				error.toString() + " (3): " + error.getMessage(), "Ok");
	}
}
