/*
 * Lets the user review, add and remove the files and folders to be sent, which live in
 * MainActivity's static selectedFiles and selectedFolders lists. Both lists hold String[] entries
 * in the layout describe() builds. refreshList() turns them into adapter rows, with files first
 * and folders after, so an adapter position maps back to an entry through the row's own fields.
 * Adding happens in onActivityResult after a picker returns, and removal goes through removeFile
 * from a swipe or the context menu. Every change to a list must be followed by refreshList() or
 * removeItem so the adapter matches the lists.
 */
package ru.evvadex.wffs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * The list of what will be sent: the files and folders of MainActivity's two static lists.
 */
public class ManageFiles extends ToolbarActivity implements FileContextMenuCallback
{
	/**
	 * Request codes let onActivityResult tell the system file picker's result from the folder
	 * picker's.
	 */
	private static final int REQ_ADD_FILES = 0;
	private static final int REQ_ADD_FOLDER = 1;
	private FileListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_files);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		RecyclerView list = (RecyclerView) findViewById(R.id.file_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		adapter = new FileListAdapter(this);
		list.setAdapter(adapter);
		// A swipe either way on a row goes to SwipeDeleteCallback with this screen.
		new ItemTouchHelper(new SwipeDeleteCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT))
				.attachToRecyclerView(list);
		findViewById(R.id.send_button).setOnClickListener(new ShareFilesClickListener(this));
		// Fills the list from the static lists, which may already hold entries from earlier
		// visits.
		refreshList();
	}

	/**
	 * Entry layout of both lists: name, size in bytes as text, parent directory.
	 */
	private static String[] describe(File file)
	{
		// The size is stored as decimal text and parsed back in addRows, so a 2048-byte file is
		// kept as "2048" and shown as formatSize(2048).
		return new String[] {file.getName(), String.valueOf(file.length()), file.getParent()};
	}

	/**
	 * Turns each entry into an adapter row, and the "folder" flag records which static list the
	 * row came from so removeFile can find it again.
	 */
	private static void addRows(ArrayList<HashMap<String, String>> rows, List<String[]> entries, boolean folder)
	{
		for(String[] entry : entries)
		{
			HashMap<String, String> row = new HashMap<>();
			row.put("filename", entry[0]);
			// Long.parseLong only accepts the decimal text describe() wrote.
			row.put("filesize", MainActivity.formatSize(Long.parseLong(entry[1])));
			row.put("description", entry[2]);
			row.put("folder", String.valueOf(folder));
			rows.add(row);
		}
	}

	/**
	 * Rows are rebuilt from scratch, so calling this twice never duplicates them.
	 */
	void refreshList()
	{
		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		addRows(rows, MainActivity.selectedFiles, false);
		addRows(rows, MainActivity.selectedFolders, true);
		adapter.setItems(rows);
	}

	void addFile(String path)
	{
		// Only updates the static list: the caller must call refreshList() to show it.
		MainActivity.selectedFiles.add(describe(new File(path)));
	}

	/**
	 * The row's entry leaves its own list, and the row leaves the adapter.
	 */
	static void removeFile(ManageFiles files, int position)
	{
		HashMap<String, String> row = files.adapter.getItem(position);
		// The row's "folder" flag picks the list to search.
		List<String[]> entries = Boolean.parseBoolean(row.get("folder")) ? MainActivity.selectedFolders : MainActivity.selectedFiles;
		// An entry matches on name and parent directory; TextUtils.equals also matches when both
		// parents are null. Only the first match is removed, so a file added twice needs two
		// removals, and the loop stops right after the removal so it does not iterate past the
		// change.
		for(String[] entry : entries)
		{
			if(entry[0].equals(row.get("filename")) && TextUtils.equals(entry[2], row.get("description")))
			{
				entries.remove(entry);
				break;
			}
		}
		// The adapter row goes even when no entry matched.
		files.adapter.removeItem(position);
	}

	@Override
	public void populateContextMenu(ContextMenu menu, int position)
	{
		// The one context-menu item deletes the row at the long-pressed position.
		menu.add(R.string.delete).setOnMenuItemClickListener(new DeleteItemMenuListener(this, position));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.manage_files, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_add_files:
				// Asks the system for openable content of any type, with several picks allowed.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(intent, REQ_ADD_FILES);
				return true;
			case R.id.menu_add_folder:
				// The folder picker starts in the external storage root.
				startActivityForResult(new Intent(this, ExFilePickerActivity.class)
						.putExtra("StartDirectory", Environment.getExternalStorageDirectory().getAbsolutePath()), REQ_ADD_FOLDER);
				return true;
			case R.id.menu_clear:
				// Clearing both lists waits for a yes in this dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.clear_question);
				builder.setPositiveButton(android.R.string.yes, new ClearListsClickListener(this));
				builder.setNegativeButton(android.R.string.no, null);
				builder.show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the lists and the shown rows as they were.
		if(resultCode != RESULT_OK || data == null)
		{
			return;
		}
		if(requestCode == REQ_ADD_FILES)
		{
			// Several files come as clip data (API 16 and later), one as the data URI.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !new ClipDataReader(this).importClipData(data))
			{
				// Fallback for one picked file, or when the clip data was not imported; a URI with
				// no path is skipped.
				String path = MainActivity.getPathFromUri(this, data.getData());
				if(!TextUtils.isEmpty(path))
				{
					addFile(path);
				}
			}
		}
		else if(requestCode == REQ_ADD_FOLDER)
		{
			ExFilePickerParcelObject result = (ExFilePickerParcelObject) data
					.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
			// An entry is added only when the picker's result passes this check.
			if(result.c > 0)
			{
				MainActivity.selectedFolders.add(describe(new File(result.a + result.b.get(0))));
			}
		}
		// Shows what was just added.
		refreshList();
	}
}
