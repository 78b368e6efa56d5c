/*
 * Reacts to Wi-Fi Direct connection info. On a device that is not the group owner, it shows the
 * owner's address as the recipient and starts a DeviceInfoSender that sends this device's address
 * to the owner with Flags 0. A null groupOwnerAddress ends in the catch.
 */
package ru.evvadex.wffs;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;
import android.util.Log;

class GroupOwnerInfoListener implements WifiP2pManager.ConnectionInfoListener {

	final WifiP2pHelper helper;

	GroupOwnerInfoListener(WifiP2pHelper wifiP2pHelper) {
		helper = wifiP2pHelper;
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		try {
			if (!info.isGroupOwner) {
				String ip = info.groupOwnerAddress.getHostAddress();
				if (!TextUtils.isEmpty(ip)) {
					helper.activity.recipientIpView.setText(ip);
					Log.d("WiFiFileSender", "Direct");
					new DeviceInfoSender(helper.activity, helper.activity.yourIpView.getText().toString(), ip, false).start();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
