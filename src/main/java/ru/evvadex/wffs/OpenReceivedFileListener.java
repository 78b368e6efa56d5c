/*
 * Dialog button that opens the last received file in another app, choosing the MIME type from its
 * extension, then logs a tracking event.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

class OpenReceivedFileListener implements DialogInterface.OnClickListener
{
	final FileReceiverThread owner;

	OpenReceivedFileListener(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
			Intent newIntent = new Intent(Intent.ACTION_VIEW);
			// substring(1) drops the first character of the returned extension; if that string is
			// empty it throws, and the catch below only prints the stack trace.
			String mimeType = myMime.getMimeTypeFromExtension(owner.getFileExtension(owner.activity.currentFile.toString()).substring(1));
			newIntent.setDataAndType(Uri.fromFile(owner.activity.currentFile), mimeType);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.activity.startActivity(newIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		MainActivity.trackEvent(owner.activity, "usage", "open_received", "Open received", null);
	}
}
