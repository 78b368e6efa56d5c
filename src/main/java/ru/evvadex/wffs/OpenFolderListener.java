/*
 * Dialog button that asks another app to show the save folder, then logs an open_received tracking
 * event.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class OpenFolderListener implements DialogInterface.OnClickListener
{
	final FileReceiverThread owner;

	OpenFolderListener(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			Intent newIntent = new Intent();
			newIntent.setAction(Intent.ACTION_VIEW);
			// If no app handles the "resource/folder" type, startActivity throws; the catch
			// swallows it so the event is still tracked.
			newIntent.setDataAndType(Uri.fromFile(new File(owner.activity.savePath)), "resource/folder");
			owner.activity.startActivity(newIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		MainActivity.trackEvent(owner.activity, "usage", "open_received", "Open received", null);
	}
}
