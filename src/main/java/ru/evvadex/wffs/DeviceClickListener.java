/*
 * Handles a tap on a discovered peer. If not yet connected, it shows a cancellable progress dialog
 * and asks WifiP2pManager to connect to the peer's address. ConnectActionListener and
 * ConnectCancelListener then handle failure and cancel.
 */
package ru.evvadex.wffs;

import android.app.ProgressDialog;
import android.net.wifi.p2p.WifiP2pConfig;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

class DeviceClickListener implements AdapterView.OnItemClickListener
{
	final WiFiDirectActivity activity;

	DeviceClickListener(WiFiDirectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		if(activity.connected) {
			Toast.makeText(activity, R.string.wfd_already_connected, Toast.LENGTH_LONG).show();
		} else {
			activity.connectingDialog = new ProgressDialog(activity);
			activity.connectingDialog.setMessage(activity.getString(R.string.wfd_connecting));
			activity.connectingDialog.setOnCancelListener(new ConnectCancelListener(this));
			activity.connectingDialog.show();

			// The list position indexes activity.peers directly, so that list must match what the
			// adapter shows; PeerListUpdater rebuilds both together.
			HashMap<String, String> peer = activity.peers.get(position);
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = peer.get("address");
			activity.wifiP2pManager.connect(activity.channel, config, new ConnectActionListener(this));
		}

		// Set in both branches; WifiP2pStateReceiver finishes the activity on a later connection
		// only while this flag is true.
		activity.scanning = true;
	}
}
