/*
 * Cancels the progress dialog held by the given FileSenderThread when run, and keeps no other
 * state.
 */
package ru.evvadex.wffs;

class CancelDialogRunnable implements Runnable {

	final FileSenderThread sender;

	CancelDialogRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.progressDialog.cancel();
	}
}
