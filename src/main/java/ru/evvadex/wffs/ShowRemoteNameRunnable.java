/*
 * Passes the peer's name, read line by line with a newline kept after each line, to
 * setRecipientName when run.
 */
package ru.evvadex.wffs;

class ShowRemoteNameRunnable implements Runnable {

	final DeviceInfoSender owner;
	final StringBuilder remoteName;

	ShowRemoteNameRunnable(DeviceInfoSender deviceInfoSender, StringBuilder sb) {
		owner = deviceInfoSender;
		remoteName = sb;
	}

	@Override
	public void run() {
		owner.activity.setRecipientName(remoteName.toString());
	}
}
