/*
 * Handles the Cancel button of the preparation dialog by clearing the sender's running flag first
 * and then cancelling the dialog itself.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;

class CancelPrepareClickListener implements DialogInterface.OnClickListener {

	final PrepareTransferRunnable prepareTask;

	CancelPrepareClickListener(PrepareTransferRunnable prepareTransferRunnable) {
		prepareTask = prepareTransferRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		prepareTask.sender.running = false;
		dialog.cancel();
	}

}
