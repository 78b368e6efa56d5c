/*
 * Drives the app's screens and dialogs through Robolectric shadows. It covers the start menu and
 * its StartMenu setting, exiting with cleanup and the wake lock, rotation, the recipient field
 * size on ldpi, the Wi-Fi Direct screen and its result back to the main screen, and the settings,
 * about and share screens. Settings are written to default shared preferences before start() so
 * the new activity reads them. Exits are caught with a security manager because the app calls
 * System.exit.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
  /**
   * Wi-Fi state set through this manager is what the app sees, and its later state shows what the
   * app did.
   */
  private final android.app.Application app = RuntimeEnvironment.getApplication();
  private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

  private void setting(String key, Object value) {
    android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
    (value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putString(key, (String) value)).commit();
  }

  /**
   * Returns the shadow of the dialog shown at start, or null if none; the reset keeps an earlier
   * test's dialog from counting.
   */
  private ShadowAlertDialog startMenuAfterStart(String startMenu) throws Exception {
    ShadowAlertDialog.reset();
    setting("StartMenu", startMenu);
    start();
    return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog());
  }

  /**
   * With "never" no menu appears. With "turned_off" it appears only while Wi-Fi is off, with four
   * items. With "always" it shows the v14 list. Item 0 opens WiFiDirectActivity for a result, item
   * 1 turns Wi-Fi on and suggests picking a network, and item 2 sets startup mode 2 and reports an
   * access point error.
   */
  @Test
  public void startMenuFollowsItsSettingAndItsChoicesChangeTheNetwork() throws Exception {
    assertNull(startMenuAfterStart("never"));
    wifi.setWifiEnabled(true);
    assertNull(startMenuAfterStart("turned_off"));
    wifi.setWifiEnabled(false);
    assertEquals(4, startMenuAfterStart("turned_off").getItems().length);
    ShadowAlertDialog menu = startMenuAfterStart("always");
    assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.menu_start_list_items_v14)),
        Arrays.asList(menu.getItems()));

    menu.clickOnItem(0);
    Intent wifiDirect = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(WiFiDirectActivity.class.getName(), wifiDirect.getComponent().getClassName());
    menu.clickOnItem(1);
    assertTrue(wifi.isWifiEnabled());
    assertEquals(text(R.string.suggest_choose_wifi), dialogMessage());
    // Confirming the suggestion opens the system's Wi-Fi network picker.
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
    menu.clickOnItem(2);
    assertEquals(2, activity.startupMode);
    assertEquals(text(R.string.error_ap), dialogMessage());
  }

  /** Runs the action, which must end in exitApp's System.exit. */
  private static void expectExit(Runnable action) {
    // Every permission is allowed except exiting, which throws with the status so the test
    // survives the app's System.exit.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      action.run();
      // fail throws an AssertionError, which is not a RuntimeException, so it gets past the catch
      // below.
      fail("the app did not exit");
    } catch (RuntimeException e) {
      Throwable cause = e;
      // The exit exception can arrive wrapped by the code that ran the action, so the cause chain
      // is walked until the one with status 0.
      while (!"exit 0".equals(cause.getMessage())) {
        cause = cause.getCause();
      }
    } finally {
      // Removing the manager lets later code and the test runner exit normally.
      System.setSecurityManager(null);
    }
  }

  /**
   * Back and the exit menu item both ask first. Confirming exits with status 0 after closing the
   * server socket, unregistering the connectivity receiver, turning Wi-Fi off again and releasing
   * the wake lock. With ConfirmExit and DontSleep off, back exits at once and no new wake lock is
   * taken.
   */
  @Test
  public void exitAsksThenCleansUpAndKeepAwakeFollowsItsSetting() throws Exception {
    wifi.setWifiEnabled(false);
    setting("StartMenu", "turned_off");
    start();
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock.isHeld());
    // Item 1 of the start menu turns Wi-Fi on, which exit later turns off.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertTrue(wifi.isWifiEnabled());

    // A full back press, down then up, must only ask, not finish.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(activity.isFinishing());
    assertEquals(text(R.string.exit_question), dialogMessage());
    // Clears the back dialog so the next check sees the menu's own dialog.
    ShadowAlertDialog.reset();
    shadowOf(activity).clickMenuItem(R.id.menu_exit);
    assertEquals(text(R.string.exit_question), dialogMessage());
    expectExit(() -> press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
    assertTrue(activity.serverSocket.isClosed());
    assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    assertFalse(wifi.isWifiEnabled());
    assertFalse(wakeLock.isHeld());
    assertTrue(activity.isFinishing());

    setting("ConfirmExit", false);
    setting("DontSleep", false);
    start();
    // The latest wake lock is still the old one, so this start took none.
    assertSame(wakeLock, ShadowPowerManager.getLatestWakeLock());
    expectExit(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
  }

  /**
   * After recreate the new activity must reach running, which needs the old one to have released
   * the receiver port, and the old wake lock is released.
   */
  @Test
  public void rotationReleasesTheOldScreenSoTheNewOneReceives() {
    start();
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    controller.recreate();
    // Tracking the new activity lets stopApp close its sockets too.
    started.add(activity = controller.get());
    waitFor(() -> activity.timer != null && text(R.string.str_server_running).equals(status()));
    assertFalse(wakeLock.isHeld());
  }

  @Test
  @Config(qualifiers = "ldpi")
  public void recipientFieldIsOnePixelSmallerOnLowDensityScreens() {
    start();
    TextView field = activity.getLayoutInflater().inflate(R.layout.main, null).findViewById(R.id.et_recepient_ip);
    // Compares against a fresh inflation of the same layout, so the test does not rely on the size
    // written there.
    assertEquals(field.getTextSize() - 1, activity.recipientIpView.getTextSize(), 0.01);
  }

  /**
   * Opening the Wi-Fi Direct screen turns Wi-Fi on. The screen reports discovery failure codes,
   * lists peers with their status, and reports connection failure and disconnecting while not
   * connected. On a CONNECTED change it finishes with connected and wifi true in its result, and
   * it then rejects a second connection. The main screen then takes the group owner as the
   * recipient.
   */
  @Test
  public void wiFiDirectScreenConnectsAndTheMainScreenTakesTheGroupOwner() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    start();
    wifi.setWifiEnabled(false);
    shadowOf(activity).clickMenuItem(R.id.menu_wifi_direct);
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The screen is built from the very intent the main screen started for a result.
    WiFiDirectActivity screen = Robolectric.buildActivity(WiFiDirectActivity.class, request).setup().get();
    assertTrue(wifi.isWifiEnabled());

    new DiscoverActionListener(screen).onFailure(2);
    assertEquals(String.format(screen.getString(R.string.wfd_discovering_error), 2), ShadowToast.getTextOfLatestToast());
    WifiP2pDeviceList devices = new WifiP2pDeviceList();
    for (String name : new String[] {"Phone", "Tablet"}) {
      WifiP2pDevice device = new WifiP2pDevice();
      device.deviceName = name;
      device.deviceAddress = name;
      // 42 is not one of the WifiP2pDevice status constants, so it shows the unknown status text.
      device.status = name.equals("Phone") ? WifiP2pDevice.AVAILABLE : 42;
      devices.update(device);
    }
    new PeerListUpdater(new WifiP2pStateReceiver(screen)).onPeersAvailable(devices);
    ListView list = screen.findViewById(R.id.listview);
    waitFor(() -> list.getChildCount() == 2);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + "/"
          + ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
    }
    // The list's order is not part of the check, so the rows are sorted first.
    rows.sort(null);
    assertEquals(Arrays.asList("Phone/" + screen.getString(R.string.wfd_device_status_available),
        "Tablet/" + screen.getString(R.string.wfd_device_status_unknown)), rows);

    // Makes the next Wi-Fi P2P action fail, so the click's connect attempt ends in the error toast
    // and closes the connecting dialog.
    shadowOf((WifiP2pManager) screen.getSystemService(Context.WIFI_P2P_SERVICE)).setNextActionFailure(0);
    list.performItemClick(list.getChildAt(0), 0, 0);
    waitFor(() -> !screen.connectingDialog.isShowing());
    assertEquals(screen.getString(R.string.wfd_connection_error), ShadowToast.getTextOfLatestToast());
    shadowOf(screen).clickMenuItem(R.id.menu_disconnect);
    assertEquals(screen.getString(R.string.wfd_doesnt_connected), ShadowToast.getTextOfLatestToast());

    // A connection change reporting CONNECTED makes the screen finish with its result.
    screen.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)));
    waitFor(screen::isFinishing);
    assertEquals(screen.getString(R.string.wfd_connected), ShadowToast.getTextOfLatestToast());
    Intent result = shadowOf(screen).getResultIntent();
    assertTrue(result.getBooleanExtra("connected", false) && result.getBooleanExtra("wifi", false));
    // The screen still handles clicks after finishing, and a click now gets the already-connected
    // toast.
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertEquals(screen.getString(R.string.wfd_already_connected), ShadowToast.getTextOfLatestToast());
    shadowOf(screen).clickMenuItem(R.id.menu_disconnect);
    waitFor(() -> screen.getString(R.string.wfd_disconnected).equals(ShadowToast.getTextOfLatestToast()));

    // The main screen asks the group owner's address (the test hands it, as Robolectric's answer goes
    // to another channel) and sends it its own address and name.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    WifiP2pInfo info = new WifiP2pInfo();
    info.groupOwnerAddress = InetAddress.getByName(OWN_IP);
    // The group owner is this machine, so its own receiver answers the device-name message with
    // this device's name, which becomes the recipient name.
    new GroupOwnerInfoListener(new WifiP2pHelper(activity)).onConnectionInfoAvailable(info);
    waitFor(() -> activity.getDeviceName().equals(((TextView) activity.findViewById(R.id.recipient_name)).getText().toString().trim()));
    assertEquals(OWN_IP, activity.recipientIpView.getText().toString());
  }

  /**
   * The settings screen shows six keys in a fixed order, and StartMenu reads back as
   * not_connected. About shows the name and version and closes on up. Share opens a chooser around
   * a SEND intent whose text ends with the store path for this package, then finishes.
   */
  @Test
  public void settingsAboutShareAndTheUpArrow() {
    start();
    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(PrefsActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup().get();
    List<String> keys = new ArrayList<>();
    for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
      keys.add(settings.getPreferenceScreen().getPreference(i).getKey());
    }
    assertEquals(Arrays.asList("ConfirmExit", "DontSleep", "StartMenu", "CheckUpdates", "AskToOpen", "SuggestChooseWiFi"), keys);
    // No test has written StartMenu here, so the stored value is not_connected.
    assertEquals("not_connected", activity.preferences.getString("StartMenu", null));

    shadowOf(activity).clickMenuItem(R.id.menu_about);
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    // The app name plus a space plus the version name from the package info.
    assertEquals("WiFi File Sender 3.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
    shadowOf(about).clickMenuItem(android.R.id.home);
    assertTrue(about.isFinishing());

    shadowOf(activity).clickMenuItem(R.id.menu_share);
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    Intent chooser = shadowOf(share).getNextStartedActivity();
    // The chooser carries the real SEND intent as its EXTRA_INTENT extra.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=ru.evvadex.wffs"));
    assertTrue(share.isFinishing());
  }
}
