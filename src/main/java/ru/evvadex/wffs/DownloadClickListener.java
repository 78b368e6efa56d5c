/*
 * Positive-button handler of the update dialog: it opens the runnable's url with an ACTION_VIEW
 * intent, started from the activity held by that runnable's callback.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateDialogRunnable thread;

	DownloadClickListener(UpdateDialogRunnable thread) {
		this.thread = thread;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse(thread.url));

		thread.callback.activity.startActivity(intent);
	}
}
