/*
 * Shows an error dialog for an I/O failure, with the tag (2) placed between the exception's text
 * and its message.
 */
package ru.evvadex.wffs;

import java.io.IOException;

class ShowIoErrorRunnable implements Runnable {
	
	final FileSenderThread sender;
	final IOException error;
	
	ShowIoErrorRunnable(FileSenderThread fileSenderThread, IOException ioException){
		sender = fileSenderThread;
		error = ioException;
	}

	@Override
	public void run() {
		sender.activity.showMessage(sender.activity.getString(R.string.str_exception), 
				error.toString() + " (2): " + error.getMessage(), "Ok");
	}
}
