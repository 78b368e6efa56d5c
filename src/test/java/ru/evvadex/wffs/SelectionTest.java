/*
 * Drives the file and folder selection paths of the app: the file list screen (ManageFiles) opened
 * from the main screen, files shared into the app by other apps, and the choice of save folder.
 * The tests read and change the static lists MainActivity.selectedFiles and selectedFolders, whose
 * entries hold name, size and parent path. Helpers create files in a temporary folder and flatten
 * entries or list rows into pipe-joined strings for comparison. Picker results come back through
 * Robolectric's receiveResult, so each step captures the intent an activity started and then feeds
 * back a result for that same intent.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

public class SelectionTest extends AppTest {
  /**
   * A fresh folder for each test that is deleted afterwards, so names such as b.txt can be reused
   * across tests.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes exactly size zero bytes; that size is what the list shows, e.g. 2048 bytes appears as
   * "2 KB" and 1 byte as "1 B" in the first test.
   */
  private File file(String name, int size) throws Exception {
    File file = new File(tmp.getRoot(), name);
    Files.write(file.toPath(), new byte[size]);
    return file;
  }

  /**
   * Joins the first three fields with '|', e.g. {"one.txt","5","/x"} becomes "one.txt|5|/x"; any
   * further fields are dropped, and an entry shorter than three throws.
   */
  private static List<String> names(List<String[]> entries) {
    List<String> names = new ArrayList<>();
    for (String[] entry : entries) {
      names.add(entry[0] + "|" + entry[1] + "|" + entry[2]);
    }
    return names;
  }

  private static String row(RecyclerView list, int position) {
    // findViewHolderForAdapterPosition gives null for a position that has no bound view, so
    // callers must wait until the row is laid out before reading it.
    ViewGroup item = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    return ((TextView) item.findViewById(R.id.text1)).getText() + "|" + ((TextView) item.findViewById(R.id.text2)).getText()
        + "|" + ((TextView) item.findViewById(R.id.text3)).getText();
  }

  /** Long-clicks the named entry in the folder picker that the intent starts; returns its result. */
  private static Intent pick(Intent started, String name) {
    // The picker is built with the very intent the app started, so it sees the app's own extras
    // such as StartDirectory.
    ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class, started).setup().get();
    // The stub passes its ListView to setContentView, so that list is the only child of the
    // content frame.
    ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    int position = 0;
    // A name that is not listed runs past the end, where getItemAtPosition throws instead of
    // looping forever.
    while (!list.getItemAtPosition(position).equals(name)) {
      position++;
    }
    // The listener is called directly, with a null view and id 0; the stub's handler uses only the
    // position.
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    return shadowOf(picker).getResultIntent();
  }

  /**
   * Adds files to the list in three ways, then removes entries by swipe and by context menu,
   * sends, and clears.
   */
  @Test
  public void fileListShowsAddsRemovesClearsAndSends() throws Exception {
    start();
    // The intent this click starts is kept so that ManageFiles can be built with it, and so its
    // result can later be handed back to the main screen.
    activity.findViewById(R.id.select_files).performClick();
    Intent listIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
    File b = file("b.txt", 2048);
    // b.txt is added before ManageFiles is built, so the list already shows it when the screen
    // opens.
    MainActivity.selectedFiles.add(new String[] {"b.txt", "2048", tmp.getRoot().getPath()});
    ManageFiles files = Robolectric.buildActivity(ManageFiles.class, listIntent).setup().get();
    RecyclerView list = files.findViewById(R.id.file_list);

    // Several files from the system picker, one without a path.
    shadowOf(files).clickMenuItem(R.id.menu_add_files);
    Intent pickFiles = shadowOf(files).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pickFiles.getAction());
    // Three items: two file URIs and one content URI with no provider behind it; only the two
    // files are expected to be added.
    ClipData clip = ClipData.newRawUri("", Uri.fromFile(file("c.bin", 3)));
    clip.addItem(new ClipData.Item(Uri.parse("content://nowhere/1")));
    clip.addItem(new ClipData.Item(Uri.fromFile(file("A.txt", 1))));
    Intent several = new Intent();
    several.setClipData(clip);
    shadowOf(files).receiveResult(pickFiles, Activity.RESULT_OK, several);
    // One file as the data URI.
    shadowOf(files).clickMenuItem(R.id.menu_add_files);
    shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(file("d.txt", 4))));
    // A folder from the folder picker.
    new File(Environment.getExternalStorageDirectory(), "Album").mkdirs();
    shadowOf(files).clickMenuItem(R.id.menu_add_folder);
    Intent pickFolder = shadowOf(files).getNextStartedActivityForResult().intent;
    shadowOf(files).receiveResult(pickFolder, Activity.RESULT_OK, pick(pickFolder, "Album"));
    // Five entries: c.bin, A.txt, d.txt, b.txt and Album; row 2 must also be bound before row()
    // reads it.
    waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(2) != null);

    String place = tmp.getRoot().getPath();
    // Rows 0 to 2 are A.txt, Album and b.txt, which fits a case-sensitive name order with
    // uppercase first: A.txt, Album, b.txt, c.bin, d.txt.
    assertEquals(Arrays.asList("A.txt|1 B|" + place, "b.txt|2 KB|" + place),
        Arrays.asList(row(list, 0), row(list, 2)));
    assertEquals("Album", row(list, 1).split("\\|")[0]);
    // A folder entry keeps its parent in field 2, here the storage root that Album was picked
    // from.
    assertEquals(Environment.getExternalStorageDirectory().getPath(), names(MainActivity.selectedFolders).get(0).split("\\|")[2]);

    // Swipe the folder away, then delete "b.txt" from its context menu.
    new SwipeDeleteCallback(files, 0, ItemTouchHelper.LEFT).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
    ContextMenuBuilder menu = new ContextMenuBuilder(files);
    // After the swipe the rows are A.txt, b.txt, c.bin and d.txt, so position 1 is now b.txt.
    list.findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
    menu.performItemAction(menu.getItem(0), 0);
    // selectedFiles keeps the order of adding, [b, c, A, d]; with b.txt gone from index 0 this
    // leaves c.bin, A.txt, d.txt, unlike the sorted rows.
    assertEquals(Arrays.asList("c.bin", "A.txt", "d.txt"), Arrays.asList(
        MainActivity.selectedFiles.get(0)[0], MainActivity.selectedFiles.get(1)[0], MainActivity.selectedFiles.get(2)[0]));
    assertEquals(0, MainActivity.selectedFolders.size());

    files.findViewById(R.id.send_button).performClick();
    // ManageFiles' result is delivered to the main screen as if ManageFiles had finished.
    shadowOf(activity).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
    // The summary counts 3 files and 0 folders; because no recipient address has been entered, the
    // send is refused with the empty-address error.
    assertEquals(text(R.string.str_choosed_info, 3, 0), activity.selectedInfoView.getText().toString());
    assertEquals(text(R.string.str_empty_ip), String.valueOf(activity.recipientIpView.getError()));

    shadowOf(files).clickMenuItem(R.id.menu_clear);
    // Clearing asks for confirmation first; pressing yes must empty both the static list and the
    // adapter.
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals(0, MainActivity.selectedFiles.size() + list.getAdapter().getItemCount());
  }

  /**
   * Checks single and multiple shares from other apps, and the path lookup through a content
   * query.
   */
  @Test
  public void filesSharedFromAnotherAppAreSelected() throws Exception {
    File one = file("one.txt", 5);
    start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one)));
    // The size field holds the plain byte count, "5", not a formatted size.
    assertEquals(Arrays.asList("one.txt|5|" + one.getParent()), names(MainActivity.selectedFiles));

    // The static list outlives the activity, so it is emptied here to judge the second start on
    // its own.
    MainActivity.selectedFiles.clear();
    // The content URI has no provider and is expected to be dropped, leaving the two files in the
    // order they were sent.
    ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(one), Uri.parse("content://nowhere/2"),
        Uri.fromFile(file("two.txt", 7))));
    start(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    assertEquals(Arrays.asList("one.txt|5|" + one.getParent(), "two.txt|7|" + one.getParent()),
        names(MainActivity.selectedFiles));
    assertEquals(text(R.string.str_choosed_info, 2, 0), activity.selectedInfoView.getText().toString());

    // A cursor whose every column holds one.txt's path; it records close() so the test can require
    // getPathFromUri to close the cursor it queried.
    BaseCursor media = new BaseCursor() {
      boolean closed;
      @Override public boolean moveToFirst() { return true; }
      @Override public String getString(int column) { return one.getPath(); }
      @Override public void close() { closed = true; }
      @Override public boolean isClosed() { return closed; }
    };
    // Robolectric's content resolver returns this cursor for a query on exactly this URI.
    shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://sharer/1"), media);
    assertEquals(one.getPath(), MainActivity.getPathFromUri(activity, Uri.parse("content://sharer/1")));
    assertTrue(media.isClosed());
  }

  /**
   * Picks a save folder, checks it is shown and kept across restarts, and checks that a received
   * file lands in it.
   */
  @Test
  public void chosenSaveFolderIsShownKeptAndReceivesFiles() throws Exception {
    // Storage must be mounted, or the receiver refuses the file (see StartTest).
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File inbox = new File(Environment.getExternalStorageDirectory(), "inbox");
    inbox.mkdirs();
    start();
    activity.savePathView.performClick();
    // A plain click only shows a hint to long-click, and the picker intent is then taken from the
    // activities that were started.
    assertEquals(text(R.string.str_use_long_click), ShadowToast.getTextOfLatestToast());
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The picker opens at the storage root, which is where inbox was created.
    assertEquals(Environment.getExternalStorageDirectory().getPath(), picker.getStringExtra("StartDirectory"));
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pick(picker, "inbox"));

    assertEquals(inbox.getPath(), activity.savePathView.getText().toString());
    // The choice is stored under "SavePath" in the default shared preferences, and the next
    // start() reads it back.
    assertEquals(inbox.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("SavePath", null));
    start();
    assertEquals(inbox.getPath(), activity.savePathView.getText().toString());
    try (Socket peer = new Socket(OWN_IP, 2904)) {
      // A minimal version 3 transfer: header lines, a blank line, one file record of Size 2 with
      // Directory "/", a blank line, then the body "hi".
      peer.getOutputStream().write("Version:3.0\nTotal:2\n\nType:file\nSize:2\nName:in.txt\nDirectory:/\n\nhi".getBytes());
    }
    waitFor(() -> new File(inbox, "in.txt").length() == 2);
  }
}
