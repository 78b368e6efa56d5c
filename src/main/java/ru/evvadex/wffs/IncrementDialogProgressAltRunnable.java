/*
 * Advances the sender's progress dialog by one step when run, reading its current progress first.
 */
package ru.evvadex.wffs;

class IncrementDialogProgressAltRunnable implements Runnable {

	final FileSenderThread sender;

	IncrementDialogProgressAltRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.progressDialog.setProgress(sender.progressDialog.getProgress() + 1);
	}
}
