/*
 * Handles the reply to an update check. The body is parsed as JSON, and when its build is above
 * the running build, an UpdateDialogRunnable with the object and its url is posted to the UI
 * thread.
 */
package ru.evvadex.wffs;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class UpdateCheckCallback implements Callback {
	final MainActivity activity;
	final int currentBuild;

	UpdateCheckCallback(MainActivity main, int build) {
		activity = main;
		currentBuild = build;
	}

	public void onResponse(Call call, final Response response)
		throws IOException {
		if (!response.isSuccessful()) {
			// A non-success status surfaces as an IOException thrown from onResponse, so no dialog
			// is shown.
			throw new IOException("Unexpected code " + response);
		} else {
			try {
				// Any parse error or missing key is printed and the dialog is skipped.
				JSONObject obj = new JSONObject(response.body().string());
				int build = obj.getInt("build");

				if (currentBuild < build) {
					final String url = obj.getString("url");

					activity.runOnUiThread(new UpdateDialogRunnable(this,
						obj, url));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onFailure(Call call, IOException e) {
		e.printStackTrace();
	}
}
