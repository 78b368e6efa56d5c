/*
 * Base for the app's Robolectric tests: it launches MainActivity with a given intent, optionally
 * waits until its receiver reports running, and keeps every launched activity. After each test it
 * cancels their timers and closes their multicast and server sockets, so the next test can bind
 * the same ports. waitFor drives the main looper so work the app's threads post to the UI thread
 * actually runs. The rest are small helpers for strings, dialogs, freeing the receiver port and
 * counting open file descriptors.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as the launcher does and stops its threads and sockets after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  /** This machine's address in the test network namespace (see .ci/run). */
  static final String OWN_IP = "10.254.0.1";
  /**
   * The most recently launched activity, which the text and status helpers read.
   */
  MainActivity activity;
  ActivityController<MainActivity> controller;
  /**
   * Every activity launched, including earlier ones in the same test, so stopApp can close all of
   * their sockets.
   */
  final List<MainActivity> started = new ArrayList<>();

  @Before
  public void clearSelection() {
    // The selection lists are static and outlive an activity, so they are emptied before each
    // test.
    MainActivity.selectedFiles.clear();
    MainActivity.selectedFolders.clear();
  }

  /** Starts the app once the apps started before are stopped. */
  MainActivity launch(Intent intent) {
    // Frees the ports of any earlier app first, otherwise the new one could not bind them.
    stopApp();
    // setup() runs the activity through create, start and resume.
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    started.add(activity);
    return activity;
  }

  /** Starts the app and waits until its receiver runs. */
  MainActivity start(Intent intent) {
    launch(intent);
    // Ready means the announcing timer exists and the status shows the running text.
    waitFor(() -> activity.timer != null && status().equals(text(R.string.str_server_running)));
    return activity;
  }

  MainActivity start() {
    return start(new Intent(Intent.ACTION_MAIN));
  }

  /** Stops every app that the test started: its announcing, multicast and receiver. */
  @After
  public void stopApp() {
    // Runs both as @After and from launch, so each socket may be closed twice; closing a closed
    // socket does nothing.
    for (MainActivity app : started) {
      if (app.timer != null) {
        app.timer.cancel();
      }
      // The array can hold nulls for sockets never opened, which the check below skips.
      for (java.io.Closeable socket : new java.io.Closeable[] {app.multicastSocket, app.multicastSocketBackup, app.serverSocket}) {
        try {
          if (socket != null) {
            socket.close();
          }
        } catch (java.io.IOException e) {
          throw new AssertionError(e);
        }
      }
    }
  }

  /** Runs what the app's threads post to the UI thread until the condition holds. */
  static void waitFor(BooleanSupplier condition) {
    // Gives up after 15 seconds, polling every 20 ms.
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      // Runs everything queued on the main looper, such as UI updates posted by the app's threads,
      // before testing the condition.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      // Fails the test once the deadline passes without the condition holding.
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  String text(int resId, Object... args) {
    return String.format(activity.getString(resId), args);
  }

  String status() {
    return activity.statusView.getText().toString();
  }

  /** Presses a button of a dialog; its listener runs through the main looper. */
  static void press(android.app.AlertDialog dialog, int which) {
    // Only the button's press handling runs here; idling the looper then runs what it queued.
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Frees port 2904 for a test's own peer. */
  void stopReceiver() throws Exception {
    // Closing the app's server socket frees port 2904; the sleep gives its thread time to notice,
    // and one looper pass runs whatever the thread posted.
    activity.serverSocket.close();
    Thread.sleep(300);
    waitFor(() -> true);
  }

  /** How many of this process's open file descriptors point at the file (Linux's /proc). */
  static long openCount(java.io.File file) throws Exception {
    // The real path resolves symbolic links, so it compares equal to the targets that
    // /proc/self/fd reports.
    java.nio.file.Path path = file.toPath().toRealPath();
    // Each entry in /proc/self/fd is a symbolic link to whatever that descriptor has open.
    try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try {
          return java.nio.file.Files.readSymbolicLink(fd).equals(path);
        } catch (java.io.IOException e) {
          // A descriptor can close between listing and reading it, and then it is not counted.
          return false;
        }
      }).count();
    }
  }

  static String dialogMessage() {
    android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Null when no alert dialog has been shown since the last reset.
    return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
  }
}
