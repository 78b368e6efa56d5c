/*
 * Opens the preparation dialog for a send. It reports the selected counts through trackEvent and
 * stores a horizontal progress dialog in sender.progressDialog for later updates.
 */
package ru.evvadex.wffs;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class PrepareTransferRunnable implements Runnable {

	final FileSenderThread sender;

	PrepareTransferRunnable(FileSenderThread fileSenderThread) {
		sender = fileSenderThread;
	}

	@Override
	public void run() {
		sender.activity.showStatus(R.string.str_preparing, null);
		MainActivity.trackEvent(sender.activity, "usage", "sent_files", "Files sent", (long)MainActivity.selectedFiles.size());
		MainActivity.trackEvent(sender.activity, "usage", "sent_folders", "Folders sent", (long)MainActivity.selectedFolders.size());
		sender.progressDialog = new ProgressDialog(sender.activity);
		sender.progressDialog.setMessage(sender.activity.getString(R.string.str_analyze));
		// Back cannot dismiss it; only the Cancel button, through CancelPrepareClickListener,
		// stops preparation.
		sender.progressDialog.setCancelable(false);
		sender.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		sender.progressDialog.setIndeterminate(false);
		// One step per selected item, so 3 files and 2 folders give a maximum of 5.
		sender.progressDialog.setMax(MainActivity.selectedFiles.size() + MainActivity.selectedFolders.size());
		sender.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				sender.activity.getString(R.string.str_cancel), 
				new CancelPrepareClickListener(this));
		sender.progressDialog.show();
	}
}
