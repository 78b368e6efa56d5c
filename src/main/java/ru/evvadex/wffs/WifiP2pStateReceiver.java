/*
 * Dispatches Wi-Fi Direct broadcasts for WiFiDirectActivity. Enabling starts discovery, and a peer
 * change requests the device list for PeerListUpdater. A connection change updates the connected
 * and scanning flags. Once connected while scanning is true, the activity shows a toast and
 * finishes.
 */
package ru.evvadex.wffs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.widget.Toast;

class WifiP2pStateReceiver extends BroadcastReceiver
{
	final WiFiDirectActivity activity;

	WifiP2pStateReceiver(WiFiDirectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
		{
			Log.d("WiFiFileSender", "WIFI_P2P_STATE_CHANGED_ACTION");
			//Check whether WiFi Direct is enabled
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			// A missing extra reads as -1, which takes the off branch and only logs.
			if(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
			{
				//WiFi Direct is on
				Log.d("WiFiFileSender", "Wifi Direct On");
				activity.startDiscovery();
			}
			else
			{
				//WiFi Direct is off
				Log.d("WiFiFileSender", "Wifi Direct Off");
			}
		}
		else if(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
		{
			Log.d("WiFiFileSender", "WIFI_P2P_PEERS_CHANGED_ACTION");
			//Request peers list
			activity.wifiP2pManager.requestPeers(activity.channel, new PeerListUpdater(this));
		}
		else if(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
		{
			Log.d("WiFiFileSender", "WIFI_P2P_CONNECTION_CHANGED_ACTION");
			//Connection state changed
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			// A broadcast without network info is ignored, leaving both flags unchanged.
			if(networkInfo != null)
			{
				if(networkInfo.isConnected())
				{
					//We are connected with the other device
					activity.connected = true;
					if(activity.connectingDialog != null && activity.connectingDialog.isShowing())
						activity.connectingDialog.dismiss();

					// DeviceClickListener sets scanning on each tap, so a connection that follows
					// a tap closes this screen.
					if(activity.scanning)
					{
						Toast.makeText(activity, R.string.wfd_connected, Toast.LENGTH_SHORT).show();
						activity.finish();
					}
				}
				else
				{
					activity.connected = false;
					// After a disconnect, scanning is set again, so the next connection also
					// finishes the activity.
					activity.scanning = true;
				}
			}
		}
		else if(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action))
		{
		}
	}
}
