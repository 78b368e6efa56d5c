/*
 * Imports every URI found in an intent's ClipData into ManageFiles, resolving each one to a file
 * path first.
 */
package ru.evvadex.wffs;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

class ClipDataReader
{
	final ManageFiles files;

	ClipDataReader(ManageFiles files)
	{
		this.files = files;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean importClipData(Intent intent)
	{
		// The result is true whenever ClipData is present, even if no item yielded a path; it is
		// false only when the intent carries no ClipData.
		boolean handled = false;
		ClipData clipData = intent.getClipData();
		if(clipData != null)
		{
			for(int i = 0; i < clipData.getItemCount(); i++)
			{
				ClipData.Item item = clipData.getItemAt(i);
				Uri uri = item.getUri();
				if(uri != null)
				{
					String path = MainActivity.getPathFromUri(files, uri);
					// Items whose path resolves to null or an empty string are skipped silently.
					if(!TextUtils.isEmpty(path))
					{
						files.addFile(path);
					}
				}
			}
			handled = true;
		}
		return handled;
	}
}
