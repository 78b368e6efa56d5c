/*
 * Holds one file row's three text views and fills them from an entry map.
 */
package ru.evvadex.wffs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

class FileViewHolder extends RecyclerView.ViewHolder
{
	final FileListAdapter adapter;

	private final TextView nameView;
	private final TextView sizeView;
	private final TextView descriptionView;

	public FileViewHolder(FileListAdapter adapter, View view)
	{
		super(view);
		this.adapter = adapter;

		// Views are looked up once here so that bind, which runs on every reuse, avoids repeated
		// searches.
		this.nameView = (TextView) view.findViewById(R.id.text1);
		this.sizeView = (TextView) view.findViewById(R.id.text2);
		this.descriptionView = (TextView) view.findViewById(R.id.text3);
	}

	public void bind(HashMap<String, String> item, View.OnCreateContextMenuListener contextMenuListener)
	{
		// The context menu listener is reset on each bind because a recycled holder may now show a
		// different row.
		itemView.setOnCreateContextMenuListener(contextMenuListener);

		this.nameView.setText(item.get("filename"));
		this.sizeView.setText(item.get("filesize"));
		this.descriptionView.setText(item.get("description"));
	}
}
