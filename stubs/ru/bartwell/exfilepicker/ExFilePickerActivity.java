// Stand-in for the picker screen of a file and folder picker library that no registry serves.
// It lists the folders and files under the extra "StartDirectory"; a click opens a folder, and a
// long click returns that entry as an ExFilePickerParcelObject under the object's class name.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExFilePickerActivity extends Activity
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  private File folder;
  private final List<String> names = new ArrayList<>();
  private ArrayAdapter<String> adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ListView list = new ListView(this);
    adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
    list.setAdapter(adapter);
    list.setOnItemClickListener(this);
    list.setOnItemLongClickListener(this);
    setContentView(list);
    show(new File(getIntent().getStringExtra("StartDirectory")));
  }

  private void show(File dir) {
    folder = dir;
    setTitle(dir.getPath());
    names.clear();
    String[] entries = dir.list();
    if (entries != null) {
      Collections.addAll(names, entries);
      Collections.sort(names);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    File entry = new File(folder, names.get(position));
    if (entry.isDirectory()) {
      show(entry);
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    String path = folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
    ExFilePickerParcelObject result =
        new ExFilePickerParcelObject(path, Collections.singletonList(names.get(position)));
    setResult(RESULT_OK,
        new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(), result));
    finish();
    return true;
  }
}
