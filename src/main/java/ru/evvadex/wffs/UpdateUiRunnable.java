/*
 * Posted by WifiStateChecker so the displayed local IP is refreshed on the UI thread.
 */
package ru.evvadex.wffs;

class UpdateUiRunnable implements Runnable {
	final WifiStateChecker checker;

	UpdateUiRunnable(WifiStateChecker checker) {
		this.checker = checker;
	}

	public void run() {
		checker.activity.showLocalIp();
	}
}
