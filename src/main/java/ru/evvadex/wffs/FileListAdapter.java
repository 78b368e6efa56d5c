/*
 * RecyclerView adapter that keeps its own sorted copy of file entries, each a map with filename,
 * filesize and description keys. Rows are built by FileViewHolder. Long-press menus are routed
 * through ItemContextMenuListener to the FileContextMenuCallback given at construction.
 */
package ru.evvadex.wffs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	FileContextMenuCallback contextMenuCallback;

	private ArrayList<HashMap<String, String>> items;
	private LayoutInflater inflater;

	public FileListAdapter(FileContextMenuCallback contextMenuCallback)
	{
		this.contextMenuCallback = contextMenuCallback;
		this.items = new ArrayList<>();
	}

	private View inflateItem(int layoutId, ViewGroup parent)
	{
		// The inflater is created lazily from the first parent's context and reused for every
		// later row.
		if(null == inflater)
		{
			inflater = LayoutInflater.from(parent.getContext());
		}
		return inflater.inflate(layoutId, parent, false);
	}

	public HashMap<String, String> getItem(int position)
	{
		return items.get(position);
	}

	public void setItems(ArrayList<HashMap<String, String>> newData)
	{
		// The incoming list is copied rather than kept, so later changes to it do not reach the
		// adapter; sorting by filename then fixes every position.
		items.clear();
		items.addAll(newData);
		Collections.sort(items, new FileNameComparator(this));
		notifyDataSetChanged();
	}

	public void removeItem(int position)
	{
		// Only a removal is signalled, so rows after it shift up one position and keep their
		// existing views.
		items.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		((FileViewHolder) holder).bind(items.get(position), new ItemContextMenuListener(this, holder));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new FileViewHolder(this, inflateItem(R.layout.manage_files_list_item, parent));
	}
}
