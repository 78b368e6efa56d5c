/*
 * Receives discovery datagrams in an endless loop, cuts each into 15-character tag, command,
 * sender id and optional name fields, and posts a DiscoveryMessageHandler to the UI thread for
 * every message that parses. The loop ends only when receive throws an IOException, such as when
 * the socket is closed.
 */
package ru.evvadex.wffs;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

class DiscoveryListener extends Thread {
	final MainActivity activity;
	final MulticastSocket socket;

	DiscoveryListener(MainActivity main, MulticastSocket socket) {
		activity = main;
		this.socket = socket;
	}

	public void run() {
		try {
			for(;;) {
				// The buffer is 1024 bytes, so longer datagrams are truncated to that length
				// before parsing.
				byte[] buff = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buff, buff.length);
				socket.receive(packet);

				String ip = packet.getAddress().getHostAddress();
				String recString = new String(buff, 0, packet.getLength());

				Log.d("WiFiFileSender", ip + ": " + recString);

				// Message is made of 15-character fields
				if (recString.length() < 45)
					continue;

				// Example: " WiFiFileSender         notify000000000000042" gives tag
				// WiFiFileSender, command notify and id 42 after trimming.
				String tag = recString.substring(0, 15).trim();
				String command = recString.substring(15, 30).trim();
				int senderId;

				try {
					// A non-numeric id field drops the packet without notice.
					senderId = Integer.parseInt(recString.substring(30, 45));
				} catch (NumberFormatException e) {
					continue;
				}

				String userName = null;

				// The name occupies characters 45 to 60 at most, so any text past 60 is ignored;
				// shorter messages leave the name null.
				if (recString.length() > 45)
					userName = recString.substring(45,
						Math.min(60, recString.length())).trim();

				activity.runOnUiThread(new DiscoveryMessageHandler(this, senderId, tag, command, ip, userName));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
