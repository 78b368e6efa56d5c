/*
 * Shows an error dialog for an unknown host with the exception's text, the tag (1) that sets it
 * apart from the I/O and socket variants, and its message.
 */
package ru.evvadex.wffs;

import java.net.UnknownHostException;

class ShowHostErrorRunnable implements Runnable {
	
	final FileSenderThread sender;
	final UnknownHostException error;
	
	ShowHostErrorRunnable(FileSenderThread fileSenderThread, UnknownHostException unknownHostException){
		sender = fileSenderThread;
		error = unknownHostException;
	}

	@Override
	public void run() {
		sender.activity.showMessage(sender.activity.getString(R.string.str_exception), 
				error.toString() + " (1): " + error.getMessage(), "Ok");
	}
}
