/*
 * Runs off the UI thread to prepare multicast discovery. It takes a non-counted multicast lock and
 * opens a main socket on the multicast port. It may also open a second socket bound to the address
 * typed in yourIpView. It then starts listening on each socket and starts a one-second timer
 * running StatusPollTask. All results are stored in MainActivity fields.
 */
package ru.evvadex.wffs;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Timer;

class MulticastSetupThread extends Thread
{
	final MainActivity activity;

	MulticastSetupThread(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		try
		{
			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			if(wifi != null)
			{
				activity.multicastLock = wifi.createMulticastLock("WiFiFileSender");
				// The lock is not reference counted, so one release frees it however many times
				// acquire ran.
				activity.multicastLock.setReferenceCounted(false);
				activity.multicastLock.acquire();
			}

			activity.multicastGroupAddress = InetAddress.getByName(activity.MULTICAST_GROUP);
			String selectWifiAddress = activity.yourIpView.getText().toString();

			try
			{
				// An empty address field means no second socket; the field is set to null so the
				// later checks skip it.
				if(selectWifiAddress.length() > 0)
				{
					activity.multicastSocketBackup = new MulticastSocket(new InetSocketAddress(selectWifiAddress, activity.MULTICAST_PORT));
				}
				else
				{
					activity.multicastSocketBackup = null;
				}
				if(activity.multicastSocketBackup != null)
					activity.multicastSocketBackup.joinGroup(new InetSocketAddress(activity.MULTICAST_GROUP, activity.MULTICAST_PORT), NetworkInterface.getByInetAddress(InetAddress.getByName(selectWifiAddress)));
			}
			catch(SocketException e)
			{
				e.printStackTrace();
			}

			// Each socket has its own SocketException handler, so a failure on one does not
			// prevent opening the other.
			try
			{
				activity.multicastSocket = new MulticastSocket(activity.MULTICAST_PORT);
				activity.multicastSocket.joinGroup(activity.multicastGroupAddress);
			}
			catch(SocketException e)
			{
				e.printStackTrace();
			}

			if(activity.multicastSocketBackup != null)
				activity.startListening(activity.multicastSocketBackup);
			activity.startListening(activity.multicastSocket);

			activity.timer = new Timer();
			// The first run is immediate (delay 0), then it repeats every 1000 ms until
			// StatusPollTask cancels the timer.
			activity.timer.schedule(new StatusPollTask(this), 0, 1000);
		}
		catch(IOException e)
		{
			// An IOException outside the inner handlers, such as a failed group address lookup,
			// skips listening and the timer entirely.
			e.printStackTrace();
		}
	}
}
