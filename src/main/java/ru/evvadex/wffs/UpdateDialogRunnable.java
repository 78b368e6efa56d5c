/*
 * Builds and shows, on the UI thread, the dialog announcing a newer build. It fills the
 * update_message format from the JSON's version, build and news fields and offers a download
 * button backed by DownloadClickListener.
 */
package ru.evvadex.wffs;

import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateDialogRunnable implements Runnable {
	final UpdateCheckCallback callback;
	final JSONObject json;
	final String url;

	UpdateDialogRunnable(UpdateCheckCallback callback, JSONObject json,
		String url) {
		this.callback = callback;
		this.json = json;
		this.url = url;
	}

	public void run() {
		try {
			AlertDialog.Builder updateBuilder =
				new AlertDialog.Builder(callback.activity);
			updateBuilder.setTitle(R.string.app_name);
			// The format arguments are a string, an int and a string, in that order; a missing key
			// throws JSONException and no dialog appears.
			updateBuilder.setMessage(String.format(
				callback.activity.getString(R.string.update_message),
				json.getString("version"), json.getInt("build"),
				json.getString("news")));
			updateBuilder.setPositiveButton(R.string.download,
				new DownloadClickListener(this));
			// Cancel has no listener and only closes the dialog.
			updateBuilder.setNegativeButton(R.string.str_cancel, null);
			updateBuilder.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
