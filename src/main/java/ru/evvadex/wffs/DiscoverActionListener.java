/*
 * Handles the outcome of starting Wi-Fi Direct peer discovery.
 */
package ru.evvadex.wffs;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class DiscoverActionListener implements WifiP2pManager.ActionListener
{
	final WiFiDirectActivity activity;

	DiscoverActionListener(WiFiDirectActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Success is silent; found peers arrive later through the peers-changed broadcast, where
	 * PeerListUpdater closes the discovery dialog.
	 */
	@Override
	public void onSuccess()
	{
	}

	/**
	 * The platform reason code is formatted into the error message shown to the user.
	 */
	@Override
	public void onFailure(int reason)
	{
		//Peers discovery error
		Toast.makeText(activity, String.format(activity.getString(R.string.wfd_discovering_error), reason), Toast.LENGTH_SHORT).show();
		// No peer list follows a failed start, so the discovery dialog is closed here instead.
		if(activity.discoveryDialog != null && activity.discoveryDialog.isShowing())
			activity.discoveryDialog.dismiss();
	}
}
