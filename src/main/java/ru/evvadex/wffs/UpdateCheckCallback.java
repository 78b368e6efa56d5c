package ru.evvadex.wffs;

import java.io.IOException;

import org.json.JSONObject;

class UpdateCheckCallback implements a.i {
	final MainActivity activity;
	final int currentBuild;

	UpdateCheckCallback(MainActivity main, int build) {
		activity = main;
		currentBuild = build;
	}

	public void a(a.h call, final a.ax response)
		throws IOException {
		if (!response.c()) {
			throw new IOException("Unexpected code " + response);
		} else {
			try {
				JSONObject obj = new JSONObject(response.f().e());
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

	public void a(a.h call, IOException e) {
		e.printStackTrace();
	}
}
