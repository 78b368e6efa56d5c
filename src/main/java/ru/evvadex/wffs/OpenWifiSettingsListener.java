/*
 * Yes-button handler of the network suggestion dialog, opening the system Wi-Fi network picker
 * through the activity that WifiChoiceListener holds.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
	final WifiChoiceListener listener;

	OpenWifiSettingsListener(WifiChoiceListener listener) {
		this.listener = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		listener.activity.startActivity(new
			Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
	}
}
