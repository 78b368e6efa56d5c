/*
 * Sends one discovery datagram on its own thread, packing a fixed tag, the given command and this
 * session's id into a 45-character text that DiscoveryListener splits by position.
 */
package ru.evvadex.wffs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Locale;

class DiscoveryBroadcaster extends Thread {
	final MainActivity activity;
	final String command;

	DiscoveryBroadcaster(MainActivity main, String command) {
		activity = main;
		this.command = command;
	}

	public void run() {
		// Fixed-width fields: tag, command, sender id
		String sendString = String.format(Locale.getDefault(), "%15s%15s%015d",
			"WiFiFileSender", command, activity.sessionId);

		// Example: command "notify" and sessionId 42 become " WiFiFileSender", "         notify"
		// and "000000000000042", since %15s pads on the left.
		byte[] discoverySignal = sendString.getBytes();

		DatagramPacket discoveryPacket = new DatagramPacket(discoverySignal,
			discoverySignal.length, activity.multicastGroupAddress, activity.MULTICAST_PORT);

		try {
			// The backup socket gets the packet first; because both sends share one try, a failure
			// there also skips the primary send.
			if (activity.multicastSocketBackup != null)
				activity.multicastSocketBackup.send(discoveryPacket);
			activity.multicastSocket.send(discoveryPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
