/*
 * When the user cancels the connecting dialog, this aborts the pending Wi-Fi Direct connection;
 * passing null means the cancel result is not reported.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;

class ConnectCancelListener implements DialogInterface.OnCancelListener
{
	final DeviceClickListener parent;

	ConnectCancelListener(DeviceClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		parent.activity.wifiP2pManager.cancelConnect(parent.activity.channel, null);
	}
}
