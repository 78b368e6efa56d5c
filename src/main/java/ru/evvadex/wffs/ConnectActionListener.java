/*
 * Receives the result of a Wi-Fi Direct connect request started by DeviceClickListener.
 */
package ru.evvadex.wffs;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class ConnectActionListener implements WifiP2pManager.ActionListener
{
	final DeviceClickListener parent;

	ConnectActionListener(DeviceClickListener parent)
	{
		this.parent = parent;
	}

	/**
	 * Success needs no action here, because the connection broadcast handled by
	 * WifiP2pStateReceiver closes the connecting dialog.
	 */
	@Override
	public void onSuccess()
	{

	}

	@Override
	public void onFailure(int reason)
	{
		// Connection error
		if(parent.activity.connectingDialog != null && parent.activity.connectingDialog.isShowing())
			parent.activity.connectingDialog.dismiss();
		// On failure, the dialog is closed only if it is still showing, so a dialog the user
		// already cancelled is left alone.
		Toast.makeText(parent.activity, R.string.wfd_connection_error, Toast.LENGTH_SHORT).show();
	}
}
