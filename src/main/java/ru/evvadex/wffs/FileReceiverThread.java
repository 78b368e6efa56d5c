/*
 * Runs a TCP server on port 2904 that handles one connection at a time and writes what the peer
 * sends into the activity's save folder. A connection opens with a block whose Version must equal
 * activity.VERSION. Blocks of Key:Value lines, each block ended by an empty line, follow.
 * readHeaderLine cuts one block off the stream and parseHeaders turns it into a map. A file block
 * is followed by Size raw bytes. An ip or device_name block carries a short payload and ends the
 * connection. Counters are reset per connection and reach the UI through runnables posted with
 * runOnUiThread.
 */
package ru.evvadex.wffs;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;

class FileReceiverThread extends Thread {
	
	/**
	 * bytesReceived and totalSize cover the whole connection, while fileBytesReceived and fileSize
	 * cover only the current file.
	 */
	long fileSize, bytesReceived = 0, fileBytesReceived = 0, totalSize = 0;
	boolean receiving = true;
	final MainActivity activity;
	
	FileReceiverThread(MainActivity mainActivity) {
		activity = mainActivity;
	}

	/**
	 * Reads byte by byte until two newlines in a row; the second newline is stored but not
	 * counted, so for Type:file\nSize:5\n\n the result is Type:file\nSize:5\n.
	 */
	private String readHeaderLine(InputStream inStream, int bufferSize) throws IOException {
		int nextByte, i = 0;
		byte[] tmpBuffer = new byte[bufferSize + 1];
		boolean wasNewLine = false;
		while ((nextByte = inStream.read()) != -1) {
			tmpBuffer[i] = (byte) nextByte;
			if (wasNewLine && nextByte == '\n')
				break;
			wasNewLine = nextByte == '\n';
			i++;
		}
		if (nextByte == -1) {
			receiving = false;
			// A sender ends its last directory header with the stream, not with a newline.
			return new String(tmpBuffer, 0, i) + "\n";
		}
		return new String(tmpBuffer, 0, i);
	}

	/**
	 * Splits a block into lines and each line at its first colon. Lines without a colon are
	 * skipped, and a last line with no newline is dropped. Type is preset to an empty string so
	 * run can call equals on it for any block. For Version:3\nTotal:10\n the map holds an empty
	 * Type, Version 3 and Total 10. Values keep any spaces after the colon.
	 */
	private HashMap<String, String> parseHeaders(String receivedData) {
		int endOffset;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Type", "");
		for (int offset = 0; offset < receivedData.length(); offset++) {
			if (((endOffset = receivedData.indexOf('\n', offset)) > 0)
					&& (receivedData.charAt(offset) != '\n')) {
				String headerLine = receivedData.substring(offset,
						endOffset);
				int valueStart = headerLine.indexOf(':');
				if (valueStart != -1)
					headers.put(headerLine.substring(0,
									valueStart),
							headerLine.substring(valueStart + 1));
				offset = endOffset;
			}
		}
		return headers;
	}
	
	/**
	 * Uses fileCount and directoryCount, which run resets per connection. A single file with no
	 * folders offers to open that file; anything else offers the folder only if a certain package
	 * is installed.
	 */
	final void askToOpen() {
		if (!activity.preferences.getBoolean("AskToOpen", true)) {
			return;
		}
		if (activity.fileCount == 1 && activity.directoryCount == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.open_received_file);
			builder.setTitle(R.string.app_name);
			builder.setPositiveButton(android.R.string.yes,
					new OpenReceivedFileListener(this));
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();
		} else {
			boolean isPopInstalled = false;
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, which leaves
				// isPopInstalled false and skips the dialog.
				isPopInstalled = activity.getPackageManager()
						.getPackageInfo("com.estrongs.android.pop", 0) != null;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (isPopInstalled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.open_directory);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(android.R.string.yes,
						new OpenFolderListener(this));
				builder.setNegativeButton(android.R.string.no, null);
				builder.show();
			}
		}
	}

	/** Refuses a path that ".." segments in a header lead out of the save folder. */
	private File inSavePath(File file) throws IOException {
		String root = new File(activity.savePath).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The added separator rejects siblings: with root /sd/in, the path /sd/inbox/a fails
		// because it does not start with /sd/in/.
		if (!path.equals(root) && !path.startsWith(root + File.separator)) {
			throw new IOException("Outside the save folder: " + path);
		}
		return file;
	}

	/**
	 * Returns the lowercase extension with its dot, or null when there is no dot. A query after ?
	 * is dropped first, and the result is cut at % or /. photo.JPG?size=2 gives .jpg, and a.b/c
	 * gives .b.
	 */
	final String getFileExtension(String fileName) {
		String extension = null;
		if (fileName.indexOf("?") > -1) {
			fileName = fileName.substring(0, fileName.indexOf("?"));
		}
		if (fileName.lastIndexOf(".") == -1) {
			return null;
		} else {
			extension = fileName.substring(fileName.lastIndexOf("."));
			if (extension.indexOf("%") > -1) {
				extension = extension.substring(0, extension.indexOf("%"));
			}
			if (extension.indexOf("/") > -1) {
				extension = extension.substring(0, extension.indexOf("/"));
			}
			extension = extension.toLowerCase(Locale.getDefault());
			return extension;
		}
	}

	@Override
	public void run() {
		activity.showStatus(R.string.str_server_starting, null);
		try {
			activity.serverSocket = new ServerSocket(2904);
		} catch (IOException e) {
			e.printStackTrace();
			activity.runOnUiThread(new ServerStartIoErrorRunnable(this, e));
			return;
		}
		int bufferSize;
		try {
			bufferSize = activity.serverSocket.getReceiveBufferSize();
		} catch (SocketException e) {
			e.printStackTrace();
			activity.runOnUiThread(new ServerStartSocketErrorRunnable(this, e));
			return;
		}
		activity.showStatus(R.string.str_server_running, null);
		try {
			// accept never returns null, so this loop ends only when accept throws, for example
			// once serverSocket is closed.
			while ((activity.socket = activity.serverSocket.accept()) != null) {
				// Set for refused connections and for info-only blocks, so the outcome messages
				// after the connection are skipped for them.
				boolean exceptionOccured = false;
				activity.directoryCount = 0;
				activity.fileCount = 0;
				try {
					String storageState = Environment.getExternalStorageState();
					if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
						activity.runOnUiThread(new ShowNotMountedErrorRunnable(this));
						exceptionOccured = true;
					} else {
						activity.stopRequested = false;
						bytesReceived = 0;
						fileBytesReceived = 0;
						totalSize = 0;
						receiving = true;
						activity.showStatus(R.string.str_receiving, null);
						activity.runOnUiThread(new ToggleButtonStateRunnable(this));
						InputStream inStream = activity.socket.getInputStream();
						HashMap<String, String> headers = parseHeaders(readHeaderLine(inStream, bufferSize));
						totalSize = headers.containsKey("Total") ? Long.parseLong(headers.get("Total")) : 0;
						if(!headers.containsKey("Version") || !headers.get("Version").equals(activity.VERSION)){
							activity.runOnUiThread(new ShowOldVersionErrorRunnable(this));
							exceptionOccured = true;
						} else {
							while (!activity.stopRequested && receiving) {
								headers = parseHeaders(readHeaderLine(inStream, bufferSize));
								if(headers.get("Type").equals("ip")){
									exceptionOccured = true;
									int size = Integer.parseInt(headers.get("Size"));
									byte[] address = new byte[size];
									int len = inStream.read(address, 0, size);
									inStream.skip(2);
									receiving = false;
									boolean fromServer = false;
									if(headers.containsKey("Flags")){
										fromServer = (Integer.parseInt(headers.get("Flags")) & 1) != 0;
									}
									if(fromServer || activity.recipientIpView.getText().length() == 0){
										if(len >= 7){
											String ip = new String(address,0,size);
											Log.d("WiFiFileSender", "IP received: " + ip);
											activity.runOnUiThread(new SetStatusTextRunnable(this, ip));
										}
									}
									activity.showStatus(R.string.str_ip_received, null);
								} else if (headers.get("Type").equals("device_name")){
									exceptionOccured = true;
									try{
										int size = Integer.parseInt(headers.get("Size"));
										byte[] address = new byte[70];
										inStream.read(address, 0, size);
										inStream.skip(2);
										receiving = false;
										String name = new String(address,0,size);
										Log.d("WiFiFileSender", "Device name received: " + name);
										activity.runOnUiThread(new ShowMessageRunnable(this, name));
										// The reply is this device's name, and closing the output
										// tells the peer's reader that the name is complete.
										OutputStream stream = activity.socket.getOutputStream();
										stream.write(activity.getDeviceName().getBytes());
										stream.flush();
										stream.close();
										activity.showStatus(R.string.str_ip_received, null);
									} catch (Exception e){
										e.printStackTrace();
									}
								}else if (headers.get("Type").equals("directory")) {
									inSavePath(new File((activity.savePath + "/"
											+ headers.get("Directory").toString())
											.replace('\\', '/'))).mkdirs();
									activity.directoryCount++;
								} else if (headers.get("Type").equals("file")) {
									byte[] tmpBuffer = new byte[bufferSize + 1];
									File tmpFile = inSavePath(new File(
											(activity.savePath
													+ "/"
													+ headers.get("Directory")
															.toString()
													+ "/" + headers.get(
													"Name").toString())
													.replace('\\', '/')));
									activity.fileCount++;
									activity.currentFile = tmpFile;
									FileOutputStream outStream = new FileOutputStream(
											tmpFile.getAbsolutePath());
									try {
										long bytesLeft = fileSize = Long.valueOf(headers
												.get("Size").toString());
										int len;
										long start, timeSpent;
										if (bytesLeft > 0) {
											start = System.currentTimeMillis();
											fileBytesReceived = 0;
											timeSpent = start;
											// Each read asks for at most bufferSize bytes and
											// never more than bytesLeft, so the next block's
											// header is not taken as file data.
											while ((len = inStream.read(
															tmpBuffer,
															0,
															bytesLeft > bufferSize ? bufferSize
																	: (int) bytesLeft)) > 0) {
												if (activity.stopRequested)
													break;
												outStream.write(tmpBuffer, 0, len);
												outStream.flush();
												bytesLeft -= len;
												bytesReceived += len;
												fileBytesReceived += len;
												if(System.currentTimeMillis() - timeSpent > 3000){
													timeSpent = System.currentTimeMillis();
													// The speed is the connection's kilobytes divided by
													// whole seconds since this file began. With
													// 3,145,728 bytes after 3,500 ms it is 3072 / 3 =
													// 1024. The 3000 ms gate keeps the divisor at least
													// 3.
													activity.showStatus(R.string.str_receiving, " ("+bytesReceived / 1024 / ((timeSpent - start) / 1000)
															+" "+activity.speedSuffix+")");
												}
												activity.runOnUiThread(new UpdateProgressRunnable(this));
											}
											if (len == -1) {
												receiving = false;
											}
										}
									} finally {
										outStream.close();
									}
									// Two bytes separate a file's data from the next block, and
									// reaching the end of the stream in them ends the connection.
									if (inStream.read() == -1 || inStream.read() == -1) {
										break;
									}
								}
							}
							inStream.close();
						}
					}
				} catch (NumberFormatException e) {
					// Errors from a file or directory block land here with exceptionOccured still
					// false, so the outcome below is judged only by the byte totals.
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						activity.socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Without a stop or error, a connection counts as complete only if every announced
				// byte arrived. A connection with only folders has both totals at 0 and sets the
				// bar to full.
				if(exceptionOccured == false){
					if(activity.stopRequested){
						activity.showStatus(R.string.str_canceled, null);
					}
					else if(totalSize == bytesReceived){
						if(totalSize == 0)activity.progressBar.setProgress(100);
						activity.showStatus(R.string.str_file_received, null);
						activity.runOnUiThread(new RunTransferRunnable(this));
					}
					else activity.showStatus(R.string.str_file_not_received, null);
				}
				activity.runOnUiThread(new EnableStopButtonRunnable(this));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new ResetButtonStateRunnable(this));
	}
}
