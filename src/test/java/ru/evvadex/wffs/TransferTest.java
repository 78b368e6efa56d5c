/*
 * Runs real socket transfers on port 2904 and checks the saved bytes, the status texts, the
 * dialogs and the state of the Send and Stop buttons. The peer is the app's own receiver, a
 * hand-written sender, or a slow fake receiver. Files are written under a temporary folder and
 * selected by adding entries to MainActivity's static lists. Received files land under
 * activity.savePath. Peers speak a text protocol: Version and Total lines, a blank line, then for
 * each entry Type, Size, Name and Directory lines, a blank line and the raw bytes; in these
 * examples Total equals the sum of the sizes.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends AppTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void mountStorage() {
    // Robolectric starts with storage unmounted; mounting it before each test lets the receiver
    // write.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  private File write(String path, byte[] content) throws Exception {
    File file = new File(tmp.getRoot(), path);
    // The parent folders are created first, so nested paths such as "tree/sub/deep.txt" need only
    // one call.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content);
    return file;
  }

  private static void select(java.util.List<String[]> list, File file) {
    // The same entry shape the app uses: name, byte length as a decimal string, and parent folder;
    // e.g. the 4-byte two.bin gives {"two.bin","4",root}.
    list.add(new String[] {file.getName(), String.valueOf(file.length()), file.getParent()});
  }

  private File saved(String path) {
    return new File(activity.savePath, path);
  }

  private void send(String recipient) {
    activity.recipientIpView.setText(recipient);
    activity.sendButton.performClick();
  }

  private static Socket peer(String protocol) throws Exception {
    // The header is written at once; the caller keeps the socket to send body bytes later, or
    // closes it to cut the transfer short.
    Socket socket = new Socket(OWN_IP, 2904);
    socket.getOutputStream().write(protocol.getBytes());
    return socket;
  }

  @Test
  public void sendsFilesAndFolderTreeToOwnReceiverByteForByte() throws Exception {
    // A package with this name is registered as installed; after this, the open-folder answer is
    // expected to start an intent of type "resource/folder".
    shadowOf(androidApp().getPackageManager()).installPackage(esFileManager());
    start();
    select(MainActivity.selectedFiles, write("one.txt", "first file".getBytes()));
    select(MainActivity.selectedFiles, write("two.bin", new byte[] {0, 1, 2, (byte) 255}));
    write("tree/inner.txt", "inner".getBytes());
    write("tree/sub/deep.txt", "deeper".getBytes());
    // The folder is selected as a single entry, yet its whole tree, including sub/deep.txt, must
    // arrive.
    select(MainActivity.selectedFolders, new File(tmp.getRoot(), "tree"));

    // Sending to its own address makes the app both sender and receiver, so the files end up under
    // savePath.
    send(OWN_IP);

    // The wait covers both ends: the receiver's open-folder dialog and the sender turning Send
    // back on.
    waitFor(() -> text(R.string.open_directory).equals(dialogMessage()) && activity.sendButton.isEnabled());
    for (String path : new String[] {"one.txt", "two.bin", "tree/inner.txt", "tree/sub/deep.txt"}) {
      // The comparison is byte for byte, including the 255 byte in two.bin.
      assertArrayEquals(path, Files.readAllBytes(new File(tmp.getRoot(), path).toPath()),
          Files.readAllBytes(saved(path).toPath()));
    }
    assertEquals(100, activity.progressBar.getProgress());
    assertFalse(activity.stopButton.isEnabled());
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals("resource/folder", opened.getType());
    assertEquals(Uri.fromFile(new File(activity.savePath)), opened.getData());

    MainActivity.selectedFiles.clear();
    MainActivity.selectedFolders.clear();
    // An empty folder has no bytes to carry, yet it must still be created on the receiving side.
    select(MainActivity.selectedFolders, tmp.newFolder("empty"));
    send(OWN_IP);
    waitFor(() -> saved("empty").isDirectory());
  }

  private static android.app.Application androidApp() {
    return org.robolectric.RuntimeEnvironment.getApplication();
  }

  private static PackageInfo esFileManager() {
    PackageInfo info = new PackageInfo();
    // Only the package name is set, which is enough for Robolectric's package manager to list the
    // package as installed.
    info.packageName = "com.estrongs.android.pop";
    return info;
  }

  @Test
  public void receivesOneFileFromPeerAndOpensItWithItsMimeType() throws Exception {
    start();
    // Only the header is sent: Size 5, with Directory "/" meaning the save folder itself. The body
    // is held back so the receiving state can be observed.
    Socket socket = peer("Version:3.0\nTotal:5\n\nType:file\nSize:5\nName:note.txt\nDirectory:/\n\n");
    // While a receive is under way, Stop is enabled and Send is disabled.
    waitFor(() -> activity.stopButton.isEnabled() && !activity.sendButton.isEnabled());
    socket.getOutputStream().write("hello".getBytes());
    socket.close();

    waitFor(() -> text(R.string.open_received_file).equals(dialogMessage()));
    assertEquals(text(R.string.str_file_received), status());
    assertEquals("hello", new String(Files.readAllBytes(saved("note.txt").toPath())));
    assertEquals(100, activity.progressBar.getProgress());
    assertTrue(activity.sendButton.isEnabled());
    assertFalse(activity.stopButton.isEnabled());
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(Uri.fromFile(saved("note.txt")), opened.getData());
    // The type fits the .txt extension.
    assertEquals("text/plain", opened.getType());
  }

  @Test
  public void missingBytesEndInFileNotReceived() throws Exception {
    start();
    // Size is 10, but only 5 body bytes are sent before the socket closes, so the file is
    // incomplete.
    peer("Version:3.0\nTotal:10\n\nType:file\nSize:10\nName:cut.bin\nDirectory:/\n\n12345").close();
    waitFor(() -> text(R.string.str_file_not_received).equals(status()));
  }

  @Test
  public void stopWhileReceivingCancels() throws Exception {
    start();
    // Size is 100 with only 5 bytes sent, so the receiver is left waiting for the other 95 when
    // Stop is pressed.
    Socket socket = peer("Version:3.0\nTotal:100\n\nType:file\nSize:100\nName:part.bin\nDirectory:/\n\n12345");
    waitFor(() -> activity.stopButton.isEnabled());
    activity.stopButton.performClick();
    waitFor(() -> text(R.string.str_canceled).equals(status()) && activity.sendButton.isEnabled());
    socket.close();
    assertEquals(0, openCount(saved("part.bin")));
  }

  @Test
  public void namesLeadingOutOfTheSaveFolderAreRefused() throws Exception {
    start();
    // The parent of the save folder is where a "../" name would land if it were followed.
    File outside = new File(activity.savePath).getParentFile();
    peer("Version:3.0\nTotal:1\n\nType:file\nSize:1\nName:../escaped.txt\nDirectory:/\n\nx").close();
    waitFor(() -> text(R.string.str_file_not_received).equals(status()));
    // A directory record with "../" ends in the received status, yet nothing may appear outside
    // the save folder.
    peer("Version:3.0\nTotal:0\n\nType:directory\nDirectory:../escaped\n\n").close();
    waitFor(() -> text(R.string.str_file_received).equals(status()));
    assertFalse(new File(outside, "escaped.txt").exists() || new File(outside, "escaped").exists());
  }

  @Test
  public void stopWhileSendingCancelsAfterTheSpeedIsReported() throws Exception {
    start();
    // The app's receiver is stopped so that this test's ServerSocket can bind port 2904.
    stopReceiver();
    // 32 << 20 is 32 MiB. The reader below takes 16 KiB every 5 ms, about 3.2 MB/s, so the send
    // lasts several seconds after a 3.2 s stall and can be stopped in the middle.
    select(MainActivity.selectedFiles, write("big.bin", new byte[32 << 20]));
    ServerSocket slowPeer = new ServerSocket(2904);
    Thread reader = new Thread(() -> {
      try (Socket socket = slowPeer.accept(); InputStream in = socket.getInputStream()) {
        Thread.sleep(3200);
        byte[] buffer = new byte[16384];
        while (in.read(buffer) > 0) {
          Thread.sleep(5);
        }
      } catch (Exception e) {
        // The sender went away.
      }
    });
    reader.start();

    send(OWN_IP);
    // The status carries the speed suffix once the sender has reported at least one speed.
    waitFor(() -> status().contains(activity.speedSuffix));
    assertFalse(activity.sendButton.isEnabled());
    assertTrue(activity.stopButton.isEnabled());
    activity.stopButton.performClick();

    waitFor(() -> text(R.string.str_canceled).equals(status()) && activity.sendButton.isEnabled());
    assertFalse(activity.stopButton.isEnabled());
    // Closing the server socket lets the reader's catch end the thread, so join() returns.
    slowPeer.close();
    reader.join();
    assertEquals(0, openCount(new File(tmp.getRoot(), "big.bin")));
  }

  @Test
  public void cancelWhilePreparingCancelsTheSend() throws Exception {
    start();
    select(MainActivity.selectedFiles, write("one.txt", "x".getBytes()));
    // The sender is built directly instead of by clicking Send, so its preparation step can be run
    // by hand on this thread.
    FileSenderThread sender = new FileSenderThread(activity, OWN_IP);
    // Running the preparation synchronously opens the sender's progress dialog, and pressing its
    // negative button cancels before run() starts.
    new PrepareTransferRunnable(sender).run();
    press(sender.progressDialog, DialogInterface.BUTTON_NEGATIVE);

    // run() is called after the cancel; it must end in the canceled status without writing one.txt
    // to the save folder.
    sender.run();
    waitFor(() -> text(R.string.str_canceled).equals(status()));
    assertFalse(new File(activity.savePath, "one.txt").exists());
  }

  @Test
  public void sendErrorsAreReported() throws Exception {
    start();
    send("");
    assertEquals(text(R.string.str_empty_ip), String.valueOf(activity.recipientIpView.getError()));

    send(OWN_IP);
    assertEquals(text(R.string.str_empty_files_list), ShadowToast.getTextOfLatestToast());

    select(MainActivity.selectedFiles, write("one.txt", "x".getBytes()));
    // The .invalid domain never resolves, so the UnknownHostException text is shown in a dialog.
    send("no-such-host.invalid");
    waitFor(() -> String.valueOf(dialogMessage()).startsWith("java.net.UnknownHostException"));

    // With the receiver stopped, nothing listens on 2904, so the connection is refused.
    stopReceiver();
    send("127.0.0.1");
    waitFor(() -> String.valueOf(dialogMessage()).startsWith("java.net.ConnectException"));
    assertTrue(activity.sendButton.isEnabled());
  }

  @Test
  public void peerWithoutVersion3GetsTheOldVersionMessage() throws Exception {
    start();
    Socket socket = peer("Version:2.0\nTotal:0\n\n");
    waitFor(() -> text(R.string.str_old_version).equals(dialogMessage()));
    assertEquals("", status());
    // The read waits at most 5 s; -1 means the app closed the connection instead of waiting for
    // more data, while a timeout would throw.
    socket.setSoTimeout(5000);
    assertEquals(-1, socket.getInputStream().read());
  }

  @Test
  public void takenPortShowsCannotStartServer() throws Exception {
    // Holding port 2904 before launch makes the app's server fail to bind.
    try (ServerSocket taken = new ServerSocket(2904)) {
      launch(new Intent(Intent.ACTION_MAIN));
      waitFor(() -> text(R.string.str_cannot_start_server).equals(status()));
      assertTrue(dialogMessage().contains("(1)"));
    }
  }
}
