/*
 * Sends the user's selected files and folders to a peer over one TCP connection on port 2904. The
 * run method first builds a flat list of file records and a list of directory paths, summing
 * totalSize and posting dialog progress to the UI thread. It then writes a text header, one block
 * per directory and, for each readable file, a header followed by the raw bytes. Clearing running
 * stops the preparation loops between items, and comparing bytesSent with totalSize decides the
 * final status.
 */
package ru.evvadex.wffs;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

class FileSenderThread extends Thread {
	final MainActivity activity;

	String host = "";
	long bytesSent = 0;
	long fileBytesSent = 0;
	long totalSize = 0, currentFileSize;
	ProgressDialog progressDialog;
	List<String> directories = new ArrayList<>();
	boolean running = true;

	FileSenderThread(MainActivity main, String selectedHost) {
		activity = main;
		host = selectedHost;
	}

	/**
	 * Recursively walks baseDir/path, adding each relative directory to directories and returning
	 * {absolute path, relative directory, name, size} records while adding sizes to totalSize.
	 * Example: a folder Photos holding a.jpg and sub/b.jpg records Photos and Photos/sub, and the
	 * two files carry those as their directory fields.
	 */
	List<String[]> collectFiles(String baseDir, String path) {
		List<String[]> files = new ArrayList<>();
		File f = new File(baseDir + "/" + path);
		String dirPath = path;

		// With a null path, the directory recorded is the parent of the resolved file.
		if (dirPath == null)
			dirPath = f.getParent();
		directories.add(dirPath);

		// listFiles gives null for a non-directory or on an I/O error, which yields an empty list.
		File[] children = f.listFiles();

		if (children != null)
			for (int i = 0; i < children.length && running; i++) {
				if (children[i].isDirectory())
					files.addAll(collectFiles(baseDir, dirPath +
						"/" + children[i].getName()));
				else {
					String fname = children[i].getName();
					String[] fileRecord = {children[i].getAbsolutePath(), dirPath, fname,
						String.valueOf(children[i].length())};

					files.add(fileRecord);
					totalSize += children[i].length();
				}
			}
		return files;
	}

	public void run() {
		activity.runOnUiThread(new PrepareTransferRunnable(this));

		List<String[]> files = new ArrayList<>();

		// Selected files are read as {name, size, parent directory} and placed at the root
		// directory "/".
		for (int i = 0; i < MainActivity.selectedFiles.size() && running; i++) {
			String[] fileRecord = {MainActivity.selectedFiles.get(i)[2] + "/" +
				MainActivity.selectedFiles.get(i)[0], "/",
				MainActivity.selectedFiles.get(i)[0], MainActivity.selectedFiles.get(i)[1]
			};

			files.add(fileRecord);
			// The total uses the size stored at selection time, not the file's current length.
			totalSize += Long.valueOf(MainActivity.selectedFiles.get(i)[1]);
			activity.runOnUiThread(new IncrementDialogProgressRunnable(this));
		}
		for (int i = 0; i < MainActivity.selectedFolders.size() && running; i++) {
			// Folder entries supply [2] as the base directory and [0] as the path relative to it.
			files.addAll(collectFiles(MainActivity.selectedFolders.get(i)[2],
				MainActivity.selectedFolders.get(i)[0]));
			activity.runOnUiThread(new IncrementDialogProgressAltRunnable(this));
		}

		// Cancelled during preparation, so nothing is connected or sent.
		if (!running) {
			activity.showStatus(R.string.str_canceled, null);
			return;
		}

		activity.runOnUiThread(new CancelDialogRunnable(this));
		// Reset before connecting, so a stop request left over from an earlier transfer does not
		// mark this one as cancelled.
		activity.stopRequested = false;
		activity.runOnUiThread(new DisableButtonRunnable(this));
		activity.showStatus(R.string.str_connecting, null);

		try {
			// This blocks until connected; an unresolvable host or a refused connection lands in
			// the outer catches.
			activity.outgoingSocket = new Socket(host, 2904);

			activity.runOnUiThread(new EnableSecondButtonRunnable(this));

			try {
				// The send buffer size also sets the chunk size for file reads.
				int packetSize = activity.outgoingSocket.getSendBufferSize();

				try {
					OutputStream os = activity.outgoingSocket.getOutputStream();

					activity.showStatus(R.string.str_sending, null);

					// Stream layout: Version and Total lines, then blocks each opened by a blank
					// line; a file header ends with a blank line and is followed by exactly Size
					// raw bytes.
					String headers = "Version:" + activity.VERSION + "\nTotal:" + totalSize;

					os.write(headers.getBytes());
					os.flush();

					for (int i = 0; i < directories.size(); i++) {
						String header = "\n\nType:directory\nDirectory:" +
							directories.get(i);

						os.write(header.getBytes());
						os.flush();
					}

					long started = System.currentTimeMillis(),
						lastReport = started;

					for (int i = 0; i < files.size(); i++) {
						File file = new File(files.get(i)[0]);

						// Skipped files get no header, but their size stays counted in totalSize,
						// so bytesSent cannot reach it.
						if (!file.canRead())
							continue;

						// The length is re-read here so the Size header matches what is streamed
						// now.
						currentFileSize = file.length();

						String header = "\n\nType:file\nSize:" + currentFileSize +
							"\nName:" + files.get(i)[2] +
							"\nDirectory:" + files.get(i)[1] + "\n\n";

						os.write(header.getBytes());
						os.flush();

						if (currentFileSize > 0) {
							// The file is closed even when a write fails.
							try (FileInputStream fis = new
								FileInputStream(file.getAbsolutePath())) {
								// One spare byte is allocated, but reads are capped at packetSize.
								byte[] buff = new byte[packetSize + 1];
								int read;

								fileBytesSent = 0;

								while ((read = fis.read(buff, 0, packetSize)) >= 0) {
									os.write(buff, 0, read);
									os.flush();
									bytesSent += read;
									fileBytesSent += read;

									// Report transfer speed every 3 seconds
									if (System.currentTimeMillis() - lastReport > 3000) {
										lastReport = System.currentTimeMillis();
										// The first report comes only after 3 seconds, so seconds
										// is at least 3 and never zero. Example: 6291456 bytes
										// after 6 seconds gives 6291456 / 1024 / 6 = 1024.
										long seconds = (lastReport - started) / 1000;
										long speed = bytesSent / 1024 / seconds;
										activity.showStatus(R.string.str_sending,
											" (" + speed + " " + activity.speedSuffix + ")");
									}
									// A progress update is posted after every chunk.
									activity.runOnUiThread(new UpdateTransferProgressRunnable(this));
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					os.close();
					activity.outgoingSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write leaves the socket open otherwise.
					activity.outgoingSocket.close();
				}

				// A stop request takes precedence; otherwise equal byte counts mean success, and
				// an empty transfer sets the bar to 100 because no chunk ever updated it.
				if (activity.stopRequested)
					activity.showStatus(R.string.str_canceled, null);
				else if (totalSize == bytesSent) {
					if (totalSize == 0)
						activity.progressBar.setProgress(100);
					activity.showStatus(R.string.str_file_sent, null);
				} else
					activity.showStatus(R.string.str_file_not_sent, null);
			} catch (SocketException e) {
				e.printStackTrace();
				// Reached mainly from getSendBufferSize, since write errors are caught by the
				// inner handler.
				activity.runOnUiThread(new ShowSocketErrorRunnable(this, e));
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			activity.runOnUiThread(new ShowHostErrorRunnable(this, e));
		} catch (IOException e) {
			e.printStackTrace();
			// Covers refused or failed connections and an IOException from closing after a write
			// failure.
			activity.runOnUiThread(new ShowIoErrorRunnable(this, e));
		}

		// Buttons are re-enabled on every path except the early cancel return.
		activity.runOnUiThread(new EnableButtonsRunnable(this));
	}
}
