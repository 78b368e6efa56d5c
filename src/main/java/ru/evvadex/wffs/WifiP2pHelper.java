/*
 * Wraps two Wi-Fi Direct requests for MainActivity, each on a fresh channel. queryConnectionInfo
 * hands the current connection info to GroupOwnerInfoListener, and disconnectGroup asks to remove
 * the current group without a result listener.
 */
package ru.evvadex.wffs;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

/**
 * Class for get information about WiFi Direct connection
 *
 */
class WifiP2pHelper {

	final MainActivity activity;

	WifiP2pHelper(MainActivity mActivity) {
		activity = mActivity;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void queryConnectionInfo() {
		// If wManager or its channel is null, the NullPointerException is only logged and no query
		// is made.
		try {
			WifiP2pManager wManager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
			WifiP2pManager.Channel channel = wManager.initialize(activity, activity.getMainLooper(), null);
			wManager.requestConnectionInfo(channel, new GroupOwnerInfoListener(this));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * This code leaves the current p2p group
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void disconnectGroup() {
		WifiP2pManager wManager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
		WifiP2pManager.Channel channel = wManager.initialize(activity, activity.getMainLooper(), null);
		wManager.removeGroup(channel, null);
	}
	
}
