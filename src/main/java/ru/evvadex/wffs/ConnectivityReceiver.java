/*
 * Broadcast receiver that, on each delivery, makes the MainActivity it was built with show the
 * local address again and then restart multicast.
 */
package ru.evvadex.wffs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a connectivity change the local address may be new, so it is shown again and multicast is
 * restarted on it.
 */
class ConnectivityReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	ConnectivityReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		activity.showLocalIp();
		activity.restartMulticast();
	}
}
