package ru.evvadex.wffs;

import android.util.Log;

class DiscoveryMessageHandler implements Runnable {
	final DiscoveryListener thread;
	final int build;
	final String magic;
	final String command;
	final String peerName;
	final String extra;

	DiscoveryMessageHandler(DiscoveryListener thread, int build, String magic,
		String command, String peerName, String extra) {
		this.thread = thread;
		this.build = build;
		this.magic = magic;
		this.command = command;
		this.peerName = peerName;
		this.extra = extra;
	}

	public void run() {
		// Ignore own packets and packets from other applications
		if (build > 0 && build != thread.activity.sessionId &&
			magic.equals("WiFiFileSender")) {
			if (command.equals("notify")) {
				if (thread.activity.recipientIpView.getText().length() == 0) {
					thread.activity.recipientIpView.setText(peerName);
					thread.activity.setRecipientName(extra);

					Log.d("WiFiFileSender", "notify");
				}

				DeviceInfoSender sender = new DeviceInfoSender(thread.activity,
					thread.activity.yourIpView.getText().toString(), peerName, false);
				sender.start();
			} else if (command.equals("request")) {
				thread.activity.recipientIpView.setText(peerName);
				thread.activity.setRecipientName(extra);

				Log.d("WiFiFileSender", "request");

				DeviceInfoSender sender = new DeviceInfoSender(thread.activity,
					thread.activity.yourIpView.getText().toString(), peerName, true);
				sender.start();
			}
		}
	}
}
