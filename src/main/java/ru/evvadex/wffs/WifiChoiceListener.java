/*
 * Handles the choice in the network-mode list dialog. Item indices shift by one when a Wi-Fi
 * Direct item comes first, which withWifiDirect signals.
 */
package ru.evvadex.wffs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

class WifiChoiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final boolean withWifiDirect;

	WifiChoiceListener(MainActivity main, boolean withWifiDirect) {
		activity = main;
		this.withWifiDirect = withWifiDirect;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (withWifiDirect && which == 0) {
			Intent intent = new Intent(activity, WiFiDirectActivity.class);
			activity.startActivityForResult(intent, MainActivity.REQ_CHOOSE_INTERFACE);
		} else if (withWifiDirect && which == 1 || which == 0) {
			// Wi-Fi mode records startupMode 1 and turns the access point off before turning Wi-Fi
			// on.
			activity.startupMode = 1;
			activity.setApEnabled(false);
			activity.setWifiEnabled(true);

			// The hint to pick a network is shown unless SuggestChooseWiFi is stored as false; it
			// defaults to true.
			if (activity.preferences.getBoolean("SuggestChooseWiFi", true)) {
				AlertDialog.Builder wifiBuilder =
					new AlertDialog.Builder(activity);
				wifiBuilder.setTitle(R.string.app_name);
				wifiBuilder.setMessage(R.string.suggest_choose_wifi);
				wifiBuilder.setPositiveButton(android.R.string.yes,
					new OpenWifiSettingsListener(this));
				wifiBuilder.setNegativeButton(android.R.string.no, null);
				wifiBuilder.show();
			}
		} else if (withWifiDirect && which == 2 || which == 1) {
			// Access-point mode records startupMode 2.
			activity.startupMode = 2;
			activity.setApEnabled(true);
		} else if (withWifiDirect && which == 3 || which == 2)
			dialog.dismiss();
	}
}
