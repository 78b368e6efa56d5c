package ru.evvadex.wffs;

class EnableRunnable implements Runnable {
	final StatusPollTask thread;

	EnableRunnable(StatusPollTask task) {
		thread = task;
	}

	public void run() {
		thread.thread.activity.refreshButton.setEnabled(true);
	}
}
