/*
 * Adds one to the progress of the sender's dialog, the same step the Alt variant takes.
 */
package ru.evvadex.wffs;

class IncrementDialogProgressRunnable implements Runnable {

	final FileSenderThread sender;

	IncrementDialogProgressRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.progressDialog.setProgress(sender.progressDialog.getProgress() + 1);
	}
}
