/*
 * Sends this device's address and name to a peer on port 2904, in the header format
 * FileReceiverThread parses. Each exchange opens its own connection, because the receiver ends a
 * connection after one ip or device_name block. The first connection pushes the payload as an ip
 * block. The second sends the device name, reads the peer's name back until the peer closes its
 * side, and hands it to the UI thread.
 */
package ru.evvadex.wffs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

class DeviceInfoSender extends Thread {
	
	final MainActivity activity;
	private String payload;
	private String host;
	private boolean flagged;
	
	DeviceInfoSender(MainActivity mainActivity, String payload, String host, boolean flag) {
		activity = mainActivity;
		this.payload = payload;
		this.host = host;
		this.flagged = flag;
	}

	private void sendIpAddress() {
		// The socket is closed even when a write fails.
		try (Socket client = new Socket(host, 2904)) {
			OutputStream stream = client.getOutputStream();
			String header = "Version:" + activity.VERSION + "\n\n";
			stream.write(header.getBytes());
			stream.flush();
			header = "Type:ip\n";
			// Size counts the payload's characters; the receiver reads that many bytes and then
			// skips the two trailing newlines.
			header += "Size:" + payload.length() + "\n";
			// With Flags 1 the receiver takes this address even when its recipient field is
			// filled; with 0 it only fills an empty field.
			header += "Flags:" + (flagged?"1":"0");
			header += "\n\n";
			stream.write(header.getBytes());
			stream.flush();
			stream.write((payload + "\n\n").getBytes());
			stream.flush();
			stream.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void exchangeDeviceName() {
		// The socket is closed even when a write or read fails.
		try (Socket client = new Socket(host, 2904)) {
			OutputStream stream = client.getOutputStream();
			String header = "Version:" + activity.VERSION + "\n\n";
			stream.write(header.getBytes());
			stream.flush();
			String payload = activity.getDeviceName();
			header = "Type:device_name\n";
			header += "Size:"+ payload.length() + "\n";
			header += "\n";
			stream.write(header.getBytes());
			stream.flush();
			stream.write((payload + "\n\n").getBytes());
			stream.flush();
			InputStream inputStream = client.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// The receiver writes its own name and closes its output, so readLine returns null
			// once the whole name has arrived.
			while((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			activity.runOnUiThread(new ShowRemoteNameRunnable(this, sb));
			stream.close();
			inputStream.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		sendIpAddress();
		exchangeDeviceName();
	}



}
