/*
 * Rebuilds the activity's peer list from a fresh Wi-Fi Direct device list. Each device becomes a
 * map of name, address and a localized status string. The adapter is then notified and the
 * discovery dialog closed.
 */
package ru.evvadex.wffs;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.HashMap;

class PeerListUpdater implements WifiP2pManager.PeerListListener
{
	final WifiP2pStateReceiver receiver;

	PeerListUpdater(WifiP2pStateReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peerList)
	{
		// Clearing first means devices missing from the new list disappear instead of lingering.
		receiver.activity.peers.clear();

		for(WifiP2pDevice device : peerList.getDeviceList()) {
			HashMap<String, String> peer = new HashMap<>();
			peer.put("name", device.deviceName);
			peer.put("address", device.deviceAddress);

			int statusRes;
			// Any status code not listed falls to the unknown string, so every device still
			// produces a row.
			switch(device.status) {
				case WifiP2pDevice.CONNECTED:
					statusRes = R.string.wfd_device_status_connected;
					break;
				case WifiP2pDevice.INVITED:
					statusRes = R.string.wfd_device_status_invited;
					break;
				case WifiP2pDevice.FAILED:
					statusRes = R.string.wfd_device_status_failed;
					break;
				case WifiP2pDevice.AVAILABLE:
					statusRes = R.string.wfd_device_status_available;
					break;
				case WifiP2pDevice.UNAVAILABLE:
					statusRes = R.string.wfd_device_status_unavailable;
					break;
				default:
					statusRes = R.string.wfd_device_status_unknown;
			}
			peer.put("status", receiver.activity.getString(statusRes));
			receiver.activity.peers.add(peer);
		}

		receiver.activity.peerAdapter.notifyDataSetChanged();
		// The discovery dialog closes on the first peer update, even an empty one.
		if(receiver.activity.discoveryDialog != null && receiver.activity.discoveryDialog.isShowing())
			receiver.activity.discoveryDialog.dismiss();
	}
}
