/*
 * Dialog button handler that only closes the dialog it belongs to and takes no other action.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	DismissDialogListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
