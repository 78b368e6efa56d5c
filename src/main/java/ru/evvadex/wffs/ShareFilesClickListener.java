/*
 * Closes ManageFiles with RESULT_OK and an intent whose "action" extra is "send", handing that
 * choice back to the activity that started it for a result.
 */
package ru.evvadex.wffs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ShareFilesClickListener implements View.OnClickListener
{
	final ManageFiles files;

	ShareFilesClickListener(ManageFiles files)
	{
		this.files = files;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("action", "send");
		files.setResult(Activity.RESULT_OK, intent);
		files.finish();
	}
}
