/*
 * Lets a swipe on a file row remove that entry through ManageFiles.removeFile, using the holder's
 * current adapter position.
 */
package ru.evvadex.wffs;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback
{
	final ManageFiles files;

	SwipeDeleteCallback(ManageFiles files, int dragDirs, int swipeDirs)
	{
		super(dragDirs, swipeDirs);
		this.files = files;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		// Returning false refuses every drag move, so rows cannot be reordered.
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		ManageFiles.removeFile(files, viewHolder.getAdapterPosition());
	}
}
