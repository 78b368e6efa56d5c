/*
 * Enables only the stop button and leaves the send button's state as it was.
 */
package ru.evvadex.wffs;

class EnableSecondButtonRunnable implements Runnable {

	final FileSenderThread sender;

	EnableSecondButtonRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.activity.stopButton.setEnabled(true);
	}
}
