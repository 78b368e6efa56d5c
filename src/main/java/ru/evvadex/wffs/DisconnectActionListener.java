/*
 * Reports the result of a Wi-Fi Direct disconnect request with a toast.
 */
package ru.evvadex.wffs;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class DisconnectActionListener implements WifiP2pManager.ActionListener
{
	final WiFiDirectActivity activity;

	DisconnectActionListener(WiFiDirectActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Only a confirmed disconnect clears the connected flag; after a failure it stays set, so
	 * DeviceClickListener keeps refusing new connections.
	 */
	@Override
	public void onSuccess()
	{
		// Disconnection success
		activity.connected = false;
		Toast.makeText(activity, R.string.wfd_disconnected, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int reason)
	{
		// Disconnection error
		Toast.makeText(activity, R.string.wfd_disconnecting_error, Toast.LENGTH_SHORT).show();
	}
}
