/*
 * Restores the idle button pair when run: send becomes enabled and stop disabled.
 */
package ru.evvadex.wffs;

class EnableButtonsRunnable implements Runnable {
	
	final FileSenderThread sender;

	EnableButtonsRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}
	
	@Override
	public void run() {
		sender.activity.sendButton.setEnabled(true);
		sender.activity.stopButton.setEnabled(false);
	}
}
