/*
 * Sets the main bar to the share of all bytes sent and the secondary bar to the current file's
 * share, as whole percents; 512 of 2048 bytes gives 25.
 */
package ru.evvadex.wffs;

class UpdateTransferProgressRunnable implements Runnable {
	
	final FileSenderThread sender;

	UpdateTransferProgressRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.activity.progressBar.setProgress((int) (((float) sender.bytesSent / (float) sender.totalSize) * 100));
		sender.activity.progressBar.setSecondaryProgress((int) (((float) sender.fileBytesSent / (float) sender.currentFileSize) * 100));
	}
}
