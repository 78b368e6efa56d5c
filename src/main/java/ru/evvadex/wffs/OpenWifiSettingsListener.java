package ru.evvadex.wffs;

import android.content.DialogInterface;
import android.content.Intent;

class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
	final WifiChoiceListener listener;

	OpenWifiSettingsListener(WifiChoiceListener listener) {
		this.listener = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		listener.activity.startActivity(new
			Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	}
}
