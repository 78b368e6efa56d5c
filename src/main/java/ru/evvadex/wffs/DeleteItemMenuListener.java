/*
 * Context menu action that removes the list entry at the position captured when the menu was
 * built.
 */
package ru.evvadex.wffs;

import android.view.MenuItem;

class DeleteItemMenuListener implements MenuItem.OnMenuItemClickListener
{
	final ManageFiles files;
	final int position;

	DeleteItemMenuListener(ManageFiles files, int position)
	{
		this.files = files;
		this.position = position;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		ManageFiles.removeFile(files, position);
		// Returning true marks the click as consumed.
		return true;
	}
}
