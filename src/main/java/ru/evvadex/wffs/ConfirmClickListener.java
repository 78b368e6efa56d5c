/*
 * Dialog button handler that, whichever button is pressed, asks the held main activity to exit the
 * app.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ConfirmClickListener(MainActivity main) {
		activity = main;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.exitApp();
	}
}
