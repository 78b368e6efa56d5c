/*
 * Builds a row's context menu by asking the adapter's callback, passing the holder's current
 * position.
 */
package ru.evvadex.wffs;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;

class ItemContextMenuListener implements View.OnCreateContextMenuListener
{
	final FileListAdapter adapter;
	final RecyclerView.ViewHolder holder;

	ItemContextMenuListener(FileListAdapter adapter, RecyclerView.ViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// getAdapterPosition is read when the menu opens, not at bind time, so earlier removals
		// are already accounted for.
		adapter.contextMenuCallback.populateContextMenu(menu, holder.getAdapterPosition());
	}
}
