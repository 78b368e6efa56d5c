/*
 * Posted to the UI thread to re-enable the activity's refresh button.
 */
package ru.evvadex.wffs;

class EnableRunnable implements Runnable {
	final StatusPollTask task;

	EnableRunnable(StatusPollTask task) {
		this.task = task;
	}

	public void run() {
		task.thread.activity.refreshButton.setEnabled(true);
	}
}
