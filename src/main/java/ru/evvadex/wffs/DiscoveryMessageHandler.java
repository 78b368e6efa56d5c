/*
 * Runs on the UI thread to act on one parsed discovery message. Only packets with a positive id
 * other than this session's and the expected tag count. A notify or request may set the recipient
 * fields, and each one answers the peer with a DeviceInfoSender thread that carries this device's
 * displayed IP.
 */
package ru.evvadex.wffs;

import android.util.Log;

class DiscoveryMessageHandler implements Runnable {
	final DiscoveryListener thread;
	final int senderId;
	final String magic;
	final String command;
	final String peerIp;
	final String peerName;

	DiscoveryMessageHandler(DiscoveryListener thread, int senderId, String magic,
		String command, String peerIp, String peerName) {
		this.thread = thread;
		this.senderId = senderId;
		this.magic = magic;
		this.command = command;
		this.peerIp = peerIp;
		this.peerName = peerName;
	}

	public void run() {
		// Ignore own packets and packets from other applications
		if (senderId > 0 && senderId != thread.activity.sessionId &&
			magic.equals("WiFiFileSender")) {
			if (command.equals("notify")) {
				// A notify fills the recipient only when the field is empty, so an existing choice
				// stays; the reply is sent either way, with false as its last argument.
				if (thread.activity.recipientIpView.getText().length() == 0) {
					thread.activity.recipientIpView.setText(peerIp);
					thread.activity.setRecipientName(peerName);

					Log.d("WiFiFileSender", "notify");
				}

				DeviceInfoSender sender = new DeviceInfoSender(thread.activity,
					thread.activity.yourIpView.getText().toString(), peerIp, false);
				sender.start();
			} else if (command.equals("request")) {
				thread.activity.recipientIpView.setText(peerIp);
				thread.activity.setRecipientName(peerName);

				Log.d("WiFiFileSender", "request");

				DeviceInfoSender sender = new DeviceInfoSender(thread.activity,
					thread.activity.yourIpView.getText().toString(), peerIp, true);
				sender.start();
			}
		}
	}
}
