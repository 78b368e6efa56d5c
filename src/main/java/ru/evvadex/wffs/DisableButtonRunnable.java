/*
 * Disables the activity's send button, reached through the given FileSenderThread, when run.
 */
package ru.evvadex.wffs;

class DisableButtonRunnable implements Runnable {

	final FileSenderThread sender;

	DisableButtonRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.activity.sendButton.setEnabled(false);
	}
}
