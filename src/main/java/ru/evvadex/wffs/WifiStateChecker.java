/*
 * Timer task that polls the access-point state and whether an ARP entry exists, caching both on
 * the activity. A change in AP state refreshes the IP display on the UI thread, and a change in
 * connection restarts multicast.
 */
package ru.evvadex.wffs;

import java.util.TimerTask;

class WifiStateChecker extends TimerTask {
	final MainActivity activity;

	WifiStateChecker(MainActivity main) {
		activity = main;
	}

	public void run() {
		boolean apEnabled = activity.getWifiApState() ==
			WifiApState.WIFI_AP_STATE_ENABLED;
		// The ARP table is checked only while the access point is enabled; otherwise connected is
		// false.
		boolean apConnected = apEnabled && activity.hasArpEntry();

		if (apEnabled != activity.apEnabled) {
			activity.apEnabled = apEnabled;
			activity.runOnUiThread(new UpdateUiRunnable(this));
		}
		if (apConnected != activity.apConnected) {
			activity.apConnected = apConnected;
			activity.restartMulticast();
		}
	}
}
