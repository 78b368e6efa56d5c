/*
 * Dialog button handler that empties both static selection lists in MainActivity, then has
 * ManageFiles refresh its list so the emptied selection is shown.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;

class ClearListsClickListener implements DialogInterface.OnClickListener
{
	final ManageFiles files;

	ClearListsClickListener(ManageFiles files)
	{
		this.files = files;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		MainActivity.selectedFiles.clear();
		MainActivity.selectedFolders.clear();
		files.refreshList();
	}
}
