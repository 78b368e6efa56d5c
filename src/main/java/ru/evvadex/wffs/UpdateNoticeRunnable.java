/*
 * Runnable holding a MainActivity and a message that shows the message in a dialog titled with the
 * app name and dismissed by OK.
 */
package ru.evvadex.wffs;

import android.app.AlertDialog;

/**
 * Shows an update notice in a dialog. Must run on the UI thread.
 */
class UpdateNoticeRunnable implements Runnable
{
	final MainActivity activity;
	final int versionCode;
	final String message;

	UpdateNoticeRunnable(MainActivity activity, int versionCode, String message)
	{
		this.activity = activity;
		this.versionCode = versionCode;
		this.message = message;
	}

	@Override
	public void run()
	{
		// Building and showing the dialog needs the UI thread, so a worker thread has to post this
		// rather than call run() itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		// A null listener means OK just closes the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}
}
