/*
 * Main screen of a Wi-Fi file transfer app. The user picks files and folders and enters a
 * recipient IP, and sending runs on a FileSenderThread, while a FileReceiverThread started in
 * onCreate accepts incoming transfers into savePath. Peers are discovered by multicast on a fixed
 * group and port, tagged with a random session id. The screen also switches Wi-Fi, the hotspot and
 * Wi-Fi Direct, and puts the radios back on exit. Helper classes work through the package-private
 * fields (sockets, views, progress and the static selection lists), and onCreate must fill
 * sizeUnits before formatSize is used.
 */
package ru.evvadex.wffs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.a.a.au;
import com.google.a.a.a.p;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;
import ru.evvadex.wffs.R.array;
import ru.evvadex.wffs.R.id;
import ru.evvadex.wffs.R.layout;
import ru.evvadex.wffs.R.string;
import ru.evvadex.wffs.R.xml;

/**
 * Besides handling clicks, it receives hotspot state changes from the WifiApManager it registers
 * with in onCreate and releases in onDestroy.
 */
public class MainActivity extends AppCompatActivity
    implements View.OnClickListener, WifiApStateListener {
  final String APP_TAG = "WiFiFileSender";
  /**
   * Group address and port shared by the discovery sender and listener threads, so all devices
   * meet on the same group.
   */
  final String MULTICAST_GROUP = "239.123.126.129";
  final String VERSION = "3.0";
  final int MULTICAST_PORT = 2904;
  /**
   * Request codes passed to startActivityForResult and dispatched in onActivityResult; each result
   * source needs a distinct value.
   */
  private static final int REQ_EXFILEPICKER = 1;
  private static final int REQ_CHOOSE_FILES = 0;
  static final int REQ_CHOOSE_INTERFACE = 2;
  InetAddress multicastGroupAddress;
  MulticastSocket multicastSocket;
  /**
   * Second discovery socket; stopMulticast leaves the group and closes it just like the main one.
   */
  MulticastSocket multicastSocketBackup;
  WifiManager.MulticastLock multicastLock;
  private WifiApManager connectionHelper;
  TextWatcher recipientIpWatcher = new RecipientIpWatcher(this);
  private TextView recipientNameView;
  Timer timer;
  private Timer updateTimer;
  Random random;
  private FileReceiverThread receiverThread;
  PremiumHelper premiumHelper;
  /**
   * Unit names for formatSize, filled from string resources in onCreate; index i names the unit
   * for 1024 to the power i.
   */
  static String[] sizeUnits = new String[6];
  TextView yourIpView;
  TextView statusView;
  TextView selectedInfoView;
  View sendButton;
  View stopButton;
  AppCompatButton selectFilesButton;
  AppCompatButton selectDirButton;
  TextView savePathView;
  EditText recipientIpView;
  ProgressBar progressBar;
  AppodealAds adHelper;
  ServerSocket serverSocket;
  Socket socket;
  Socket outgoingSocket;
  /**
   * Set by the stop button before it closes the transfer sockets, so the transfer code can tell a
   * requested stop from a network failure.
   */
  boolean stopRequested = false;
  AppCompatButton refreshButton;
  /**
   * Zero means no session id has been drawn yet; startMulticastThread draws one once, so restarts
   * keep the same id.
   */
  int sessionId = 0;
  SharedPreferences preferences;
  String speedSuffix = "";
  public int progressValue, progressMax;
  String savePath = "/";
  public File currentFile;
  /**
   * Wi-Fi state captured by saveWifiState before the start menu; restoreNetworkState turns Wi-Fi
   * back to it when startupMode is above zero.
   */
  private boolean wifiWasEnabled;
  /**
   * Set to 0 when the start menu is shown; restoreNetworkState reads it, where 2 also turns the
   * hotspot off and any positive value restores Wi-Fi.
   */
  int startupMode;

  private PowerManager.WakeLock wakeLock;
  private boolean wifiConnected;
  private boolean wifiDirectConnected = false;
  /**
   * Each entry is {name, size in bytes as text, parent directory}, as built in addSharedFile.
   * Being static, the lists survive re-creation of this screen.
   */
  static List<String[]> selectedFiles = new ArrayList<>();
  static List<String[]> selectedFolders = new ArrayList<>();
  /**
   * Registered in onResume and unregistered in onPause; exitApp unregisters too, which is why both
   * unregister calls catch IllegalArgumentException.
   */
  private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
  /**
   * Taken in onCreate: whether the hotspot is on, and whether it is on with at least one ARP entry
   * that has a MAC address.
   */
  boolean apEnabled;
  boolean apConnected;
  /** What the current or last transfer received: set by FileReceiverThread, read by askToOpen. */
  int fileCount, directoryCount;

  /*
   * Methods
   */

  static String formatSize(long size) {
    // Walks from the largest unit down and uses the first power of 1024 the size reaches, rounding
    // to a whole number: 1536 bytes fails 1024^5 through 1024^2, meets 1024, and 1.5 rounds to "2"
    // plus sizeUnits[1].
    for (int i = sizeUnits.length - 1; i >= 0; i--) {
      final double k = Math.pow(1024, i);
      if (size >= k) {
        return Math.round(size / k) + " " + sizeUnits[i];
      }
    }

    // Reached for sizes below 1, such as 0 or negative values, which are shown in the smallest
    // unit.
    return size + " " + sizeUnits[0];
  }

  /**
   * Get a file path from an Uri: the path of a file Uri, or the _data column
   * of the first row returned by the content resolver for other Uris.
   * @param context The context.
   * @param uri The Uri to query.
   * @return the path, or null if it could not be determined
   */
  public static String getPathFromUri(final Context context, final Uri uri) {
    String path = null;
    try {
      // A Uri without a scheme makes this throw, and the catch below turns it into a null result.
      final boolean isFileUri = uri.getScheme().equals("file");
      if (isFileUri) {
        path = uri.getPath();
      } else {
        // use content resolver for getting path
        Cursor cursor = context.getContentResolver()
            .query(uri, new String[] {MediaStore.Files.FileColumns.DATA}, null, null, null);
        try {
          // No row means no path: the exception is thrown on purpose so the shared catch returns
          // null, while finally still closes the cursor.
          if (cursor.moveToFirst()) {
            path = cursor.getString(0);
          } else {
            throw new RuntimeException(uri.toString());
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return path;
  }

  private void showUpdateNotice(final int versionCode) {
    // Null message case of showUpdateNoticeOnUi.
    showUpdateNoticeOnUi(versionCode, null);
  }

  private void checkForUpdate(final int versionCode, final String packageName) {
    // A zero version code or missing package name means there is nothing to compare, so no request
    // is made.
    if (versionCode == 0 || packageName == null) {
      return;
    }
    try {
      Request request = new Request.Builder()
          .url("http://updates.example/soft/android/wififilesender/version.php?package=" + packageName)
          .header("User-Agent", "WiFi File Sender")
          .build();
      OkHttpClient httpClient = new OkHttpClient();
      // enqueue runs the request off the calling thread and reports to UpdateCheckCallback, which
      // gets the current versionCode for comparison; onCreate therefore does not block on the
      // network.
      httpClient.newCall(request).enqueue(new UpdateCheckCallback(this, versionCode));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void trackEvent(Context context, String category, String action, String label,
                                Long value) {
    p tracker = p.a(context);
    // Build and send an Event.
    tracker.a(au.a(category, action, label, value).a());
  }

  private void addSharedFile(Uri uriFromOtherApp) {
    String filename = getPathFromUri(this, uriFromOtherApp);
    // Uris whose path cannot be resolved are skipped, so a share from another app may add fewer
    // files than it offered.
    if (!TextUtils.isEmpty(filename)) {
      File file = new File(filename);
      String[] attributes = new String[3];
      attributes[0] = file.getName();
      // File.length gives 0 for a file that does not exist, so such an entry is listed with zero
      // size.
      attributes[1] = String.valueOf(file.length());
      attributes[2] = file.getParent();
      selectedFiles.add(attributes);
      updateSelectedInfo();
    }
  }

  void startSendingThread(final String msg) {
    // Sends one discovery message on its own thread; the refresh button uses the "request"
    // message.
    new DiscoveryBroadcaster(this, msg).start();
  }

  void startListening(final MulticastSocket multicastSocket) {
    new DiscoveryListener(this, multicastSocket).start();
  }

  void setApEnabled(boolean mode) {
    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    // Wi-Fi is switched off first, since the station and hotspot modes are driven as mutually
    // exclusive (setWifiEnabled does the reverse).
    if (mode) {
      wifi.setWifiEnabled(false);
    }
    boolean apModeChanged = false;
    Method wifiApMethod;

    try {
      wifiApMethod = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
          Boolean.TYPE);
      // The hidden setWifiApEnabled is reached by reflection; a null configuration is passed. Any
      // reflection failure leaves apModeChanged false.
      wifiApMethod.invoke(wifi, null, mode);
      apModeChanged = true;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    // An error is shown only when turning the hotspot on fails; a failed turn-off stays silent.
    if (!apModeChanged && mode) {
      showMessage(getString(string.str_error), getString(string.error_ap), "Ok");
    }
  }

  final void showUpdateNoticeOnUi(final int versionCode, final String message) {
    // Posting through runOnUiThread lets this be called from any thread, such as a network
    // callback, while the dialog work runs on the UI thread.
    runOnUiThread(new UpdateNoticeRunnable(this, versionCode, message));
  }

  void setRecipientName(String name) {
    // Null or empty hides the name view entirely instead of showing an empty label; onCreate
    // starts it hidden this way.
    if (TextUtils.isEmpty(name)) {
      recipientNameView.setVisibility(View.GONE);
    } else {
      recipientNameView.setText(name);
      recipientNameView.setVisibility(View.VISIBLE);
    }
  }

  void setWifiEnabled(boolean enabled) {
    if (enabled) {
      // Turning Wi-Fi on first turns the hotspot off; turning it off leaves the hotspot alone.
      setApEnabled(false);
    }
    ((WifiManager) getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
  }

  @SuppressLint("Wakelock")
  private void setKeepAwake(boolean keepAwake) {
    if (keepAwake) {
      // Acquires at most one lock: repeated calls with true while a lock is held do nothing, and
      // release clears the field so a later call can acquire again.
      if (wakeLock == null) {
        wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_TAG);
        wakeLock.acquire();
      }
    } else if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
      wakeLock = null;
    }
  }

  private void startMulticastThread() {
    if (sessionId == 0) {
      // abs(nextInt()) % 100000000 + 1 gives an id from 1 to 100000000, so it never collides with
      // the 0 that means unset.
      sessionId = randomInRange(1, 100000000);
    }
    new MulticastSetupThread(this).start();
  }

  private void stopMulticast() {
    if (multicastSocket != null && !multicastSocket.isClosed()) {
      try {
        // Leaves the group before closing; a failure to leave is logged and the socket is still
        // closed.
        multicastSocket.leaveGroup(multicastGroupAddress);
      } catch (IOException e) {
        e.printStackTrace();
      }
      multicastSocket.close();
    }
    if (multicastSocketBackup != null && !multicastSocketBackup.isClosed()) {
      try {
        multicastSocketBackup.leaveGroup(multicastGroupAddress);
      } catch (IOException e) {
        e.printStackTrace();
      }
      multicastSocketBackup.close();
    }
    // The multicast lock is released only if held, so calling this twice, or before setup, is
    // harmless.
    if (multicastLock != null && multicastLock.isHeld()) {
      multicastLock.release();
    }
  }

  final void restartMulticast() {
    Log.d(APP_TAG, "Multicast restart");
    // Stops before starting so the old sockets are closed before new ones join the same group and
    // port; sessionId is kept.
    stopMulticast();
    startMulticastThread();
  }

  /**
   * Returns the IPv4 addresses of the network interfaces (except loopback),
   * keyed by interface name.
   */
  private HashMap<String, String> getLocalIpAddresses() {
    HashMap<String, String> ips = new HashMap<>();
    try {
      // Each interface keeps only one IPv4 address: a later matching address on the same interface
      // replaces the earlier one in the map.
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while (interfaces.hasMoreElements()) {
        NetworkInterface networkInterface = interfaces.nextElement();
        Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
        while (addresses.hasMoreElements()) {
          String address = addresses.nextElement().getHostAddress();
          if (address.matches("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
              && !address.equals("127.0.0.1")) {
            ips.put(networkInterface.getName(), address);
          }
        }
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }
    return ips;
  }

  final void showLocalIp() {
    HashMap<String, String> ips = getLocalIpAddresses();
    String[] wifiPrefixes = {"wlan", "wl", "ap", "eth"};
    String[] p2pPrefixes = {"p2p-p2p", "p2p-wlan", "p2p"};
    // WiFi Direct interfaces come first while connected via WiFi Direct
    String[] prefixes;
    if (wifiDirectConnected) {
      // Prefixes are tried in order and the first interface name with that prefix wins, so with
      // both wlan0 and p2p-wlan0-0 present, the p2p address is shown only while Wi-Fi Direct is
      // connected. Within one prefix, HashMap order decides.
      prefixes = concatArrays(p2pPrefixes, wifiPrefixes);
    } else {
      prefixes = concatArrays(wifiPrefixes, p2pPrefixes);
    }
    for (String prefix : prefixes) {
      for (Map.Entry<String, String> entry : ips.entrySet()) {
        if (entry.getKey().startsWith(prefix)) {
          yourIpView.setText(entry.getValue());
          return;
        }
      }
    }
    // No interface matched any prefix, including when the map is empty.
    yourIpView.setText(getString(string.str_ip_not_available));
  }

  private boolean isWifiEnabled() {
    int wifiState = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getWifiState();
    // ENABLING counts as enabled, so a Wi-Fi still starting up is treated as on.
    return wifiState == WifiManager.WIFI_STATE_ENABLED
        || wifiState == WifiManager.WIFI_STATE_ENABLING;
  }

  private void saveWifiState() {
    wifiWasEnabled = isWifiEnabled();
  }

  private void restoreNetworkState() {
    // Wi-Fi Direct groups are only used on API 14 and up; Wi-Fi is switched off again when the
    // Wi-Fi Direct screen reported that it had been turned on.
    if (wifiDirectConnected) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        new WifiP2pHelper(this).disconnectGroup();
      }
      if (wifiConnected) {
        setWifiEnabled(false);
      }
    }
    if (startupMode == 2) {
      setApEnabled(false);
    }
    if (startupMode > 0) {
      setWifiEnabled(wifiWasEnabled);
    }
  }

  /**
   * Returns true if the ARP table has an entry with a MAC address.
   */
  final boolean hasArpEntry() {
    boolean found = false;
    BufferedReader reader = null;
    try {
      // Reads the kernel ARP table as text; any read error counts as no entry.
      reader = new BufferedReader(new FileReader("/proc/net/arp"));
      String line;
      while ((line = reader.readLine()) != null) {
        // Columns are split on runs of spaces and the fourth is the hardware address; the header
        // line's fourth word fails the MAC pattern, so it is never counted.
        String[] parts = line.split(" +");
        if (parts != null && parts.length >= 4 && parts[3].matches("..:..:..:..:..:..")) {
          found = true;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return found;
  }

  final WifiApState getWifiApState() {
    WifiApState state;
    try {
      WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      // Hidden API, called through reflection
      int value = (Integer) wifi.getClass().getMethod("getWifiApState").invoke(wifi);
      // Values above 10 are mapped onto the enum's range
      if (value > 10) {
        value -= 10;
      }
      // An index outside the enum, or any reflection error, ends in the catch and yields
      // WIFI_AP_STATE_FAILED.
      state = WifiApState.values()[value];
    } catch (Exception e) {
      e.printStackTrace();
      state = WifiApState.WIFI_AP_STATE_FAILED;
    }
    return state;
  }

  private void confirmExit() {
    // The prompt is on unless the ConfirmExit preference is false; ConfirmClickListener handles
    // the yes answer.
    if (preferences.getBoolean("ConfirmExit", true)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(string.exit_question);
      builder.setTitle(string.app_name);
      builder.setPositiveButton(android.R.string.yes, new ConfirmClickListener(this));
      builder.setNegativeButton(android.R.string.no, null);
      builder.show();
    } else {
      exitApp();
    }
  }

  private void hideKeyboard() {
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
      ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
  }

  private void sendFiles() {
    String recipientIp = recipientIpView.getText().toString();
    // Only emptiness of the IP field is checked here; an empty selection of both files and folders
    // shows a toast instead of starting a thread.
    if (recipientIp.length() > 0) {
      if (selectedFiles.size() <= 0 && selectedFolders.size() <= 0) {
        Toast.makeText(this, getString(string.str_empty_files_list), Toast.LENGTH_LONG).show();
      } else {
        new FileSenderThread(this, recipientIp).start();
      }
    } else {
      // The error is shown on the field itself and focus moved there so the user can type the
      // address.
      recipientIpView.setError(getString(string.str_empty_ip));
      recipientIpView.requestFocus();
    }
  }

  private void updateSelectedInfo() {
    // The format string gets the file count then the folder count.
    selectedInfoView.setText(String.format(getString(string.str_choosed_info),
        selectedFiles.size(), selectedFolders.size()));
  }

  /**
   * Returns "Manufacturer Model", cut to 15 characters.
   */
  final String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    // Only the first letter of the manufacturer is capitalised; an empty or null manufacturer is
    // used as is.
    String name = (!TextUtils.isEmpty(manufacturer)
        ? manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1)
        : manufacturer) + " " + Build.MODEL;
    // For example "acme" with model "Phone Model 12" becomes "Acme Phone Model 12" (19
    // characters), cut to "Acme Phone Mode".
    return name.length() > 15 ? name.substring(0, 15) : name;
  }

  int randomInRange(int min, int max) {
    // Result lies in [min, max] for non-negative values of abs; with min 1 and max 100000000 the
    // modulus is 100000000.
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }

  void savePreference(String key, String value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    editor.putString(key, value);
    // commit writes synchronously, so the value is stored before this returns.
    editor.commit();
  }

  void showStatus(int resId, String suffix) {
    // Queued even on the UI thread, so a status set just before a dialog outlives the dialog's
    // clearing of the status text.
    statusView.post(new StatusTextRunnable(this, resId, suffix));
  }

  void showMessage(String title, String message, String buttonText) {
    // The status line is cleared so it does not repeat what the dialog says.
    statusView.setText("");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setPositiveButton(buttonText, null);
    builder.show();
  }

  String[] concatArrays(String[] first, String[] second) {
    // Keeps the order of both arrays, first then second, which showLocalIp relies on for prefix
    // priority.
    List<String> list = new ArrayList<>(first.length + second.length);
    Collections.addAll(list, first);
    Collections.addAll(list, second);
    return list.toArray(new String[list.size()]);
  }

  /** Stops the state-check timer and the receiver's server socket. */
  private void stopStateCheckAndServer() {
    if (updateTimer != null) {
      updateTimer.cancel();
    }
    if (serverSocket != null && !serverSocket.isClosed()) {
      try {
        // Closing the server socket makes a pending accept on it throw, which ends the wait of the
        // receiving side.
        serverSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  void exitApp() {
    stopStateCheckAndServer();
    try {
      // onPause may already have unregistered the receiver, so the resulting
      // IllegalArgumentException is expected.
      unregisterReceiver(connectivityReceiver);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    // Radios are restored before the wake lock goes and the process ends.
    restoreNetworkState();
    setKeepAwake(false);
    finish();
    // Ends the whole process, so transfer, discovery and receiver threads stop with it.
    System.exit(0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQ_CHOOSE_FILES:
        if (resultCode == RESULT_OK) {
          // The summary is refreshed only on RESULT_OK, but the send action below is honoured
          // whatever the result code.
          updateSelectedInfo();
        }
        // ManageFiles can ask for an immediate send by returning action "send".
        if (data != null && data.hasExtra("action") && data.getStringExtra("action").equals("send")) {
          sendFiles();
          trackEvent(this, "usage", "sent_manage", "Sent from ManageFiles", null);
        }
        break;
      case REQ_EXFILEPICKER:
        if (data != null) {
          ExFilePickerParcelObject result = (ExFilePickerParcelObject) data
              .getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
          if (result.c > 0) {
            String path = result.a + result.b.get(0);
            savePathView.setText(path);
            // The chosen folder is saved under SavePath, which onCreate reads back on the next
            // start.
            savePreference("SavePath", path);
            savePath = path;
          }
        }
        break;
      case REQ_CHOOSE_INTERFACE:
        if (data != null) {
          // These flags drive the prefix order in showLocalIp and the clean-up in
          // restoreNetworkState.
          wifiDirectConnected = data.getBooleanExtra("connected", false);
          wifiConnected = data.getBooleanExtra("wifi", false);
          if (wifiDirectConnected) {
            showLocalIp();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
              new WifiP2pHelper(this).queryConnectionInfo();
            }
            trackEvent(this, "usage", "wifi_direct_connected", "Connected via WiFi Direct", null);
          }
        }
        break;
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case id.et_dir_path:
      case id.b_select_dir:
        // The hint toast is shown on every tap, and the folder picker then opens at the current
        // save path.
        Toast.makeText(this, string.str_use_long_click, Toast.LENGTH_LONG).show();
        String path = savePathView.getText().toString();
        Intent intent = new Intent(this, ExFilePickerActivity.class);
        intent.putExtra("StartDirectory", path);
        intent.putExtra("ViewType", 2);
        intent.putExtra("OnlyOneItem", true);
        startActivityForResult(intent, REQ_EXFILEPICKER);
        break;
      case id.refresh:
        startSendingThread("request");
        break;
      case id.send_button:
        hideKeyboard();
        sendFiles();
        trackEvent(this, "usage", "sent_main", "Sent from MainActivity", null);
        break;
      case id.tv_selected_info:
      case id.select_files:
        startActivityForResult(new Intent(this, ManageFiles.class), REQ_CHOOSE_FILES);
        break;
      case id.stop_button:
        // Closing the sockets makes transfer threads blocked on them fail with an exception; the
        // flag lets them treat that as a user stop.
        stopRequested = true;
        try {
          if (outgoingSocket != null && !outgoingSocket.isClosed()) {
            outgoingSocket.close();
          }
          if (socket != null && !socket.isClosed()) {
            socket.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
          // Only a failure while closing reaches the user as a dialog.
          showMessage(getString(string.str_exception), e.toString() + ": " + e.getMessage(), "Ok");
        }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Item ids 1 and 2 are the ones added in onCreateContextMenu.
      case 1:  // Refresh my IP
        showLocalIp();
        break;
      case 2:  // View all IP
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        HashMap<String, String> ips = getLocalIpAddresses();
        // Lists every interface with its IPv4 address, not only the one chosen by showLocalIp.
        if (ips.size() > 0) {
          String[] items = new String[ips.size()];
          int index = 0;
          for (Map.Entry<String, String> entry : ips.entrySet()) {
            items[index] = entry.getKey() + ": " + entry.getValue();
            index++;
          }
          builder.setItems(items, null);
        } else {
          builder.setMessage(getString(string.str_ip_list_is_empty));
        }
        builder.setPositiveButton(getString(android.R.string.ok), null);
        builder.show();
        break;
    }
    return super.onContextItemSelected(item);
  }

  @SuppressLint("SdCardPath")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(layout.main);

    // Init sizeUnits by translatable strings
    sizeUnits[0] = getString(string.str_b);
    sizeUnits[1] = getString(string.str_kb);
    sizeUnits[2] = getString(string.str_mb);
    sizeUnits[3] = getString(string.str_gb);
    sizeUnits[4] = getString(string.str_tb);
    sizeUnits[5] = getString(string.str_pb);
    random = new Random();
    // Seeded from the clock; randomInRange uses this generator for the session id.
    random.setSeed(System.currentTimeMillis());
    connectionHelper = new WifiApManager(this);
    connectionHelper.addStateListener(this);
    // Paired with disable in onDestroy.
    connectionHelper.enable();
    adHelper = new AppodealAds(this);
    premiumHelper = new PremiumHelper();
    yourIpView = (TextView) findViewById(id.tv_your_ip);
    registerForContextMenu(yourIpView);

    statusView = (TextView) findViewById(id.tv_status);

    selectedInfoView = (TextView) findViewById(id.tv_selected_info);
    selectedInfoView.setOnClickListener(this);
    selectedInfoView.setText(getString(string.str_select_file_plz));

    refreshButton = (AppCompatButton) findViewById(id.refresh);
    refreshButton.setEnabled(false);
    refreshButton.setOnClickListener(this);

    selectFilesButton = (AppCompatButton) findViewById(id.select_files);
    selectFilesButton.setOnClickListener(this);

    selectDirButton = (AppCompatButton) findViewById(id.b_select_dir);
    selectDirButton.setOnClickListener(this);

    sendButton = findViewById(id.send_button);
    sendButton.setOnClickListener(this);

    stopButton = findViewById(id.stop_button);
    stopButton.setEnabled(false);
    stopButton.setOnClickListener(this);

    savePathView = (TextView) findViewById(id.et_dir_path);
    savePathView.setOnClickListener(this);

    recipientIpView = (EditText) findViewById(id.et_recepient_ip);
    // Set font size by screen density
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Low and medium density screens get the address field 1 or 2 pixels smaller; other densities
    // keep the layout size.
    if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
      recipientIpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, recipientIpView.getTextSize() - 1);
    } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
      recipientIpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, recipientIpView.getTextSize() - 2);
    }

    recipientNameView = (TextView) findViewById(id.recipient_name);
    setRecipientName(null);

    progressBar = (ProgressBar) findViewById(id.pb_progress);
    speedSuffix = getString(string.str_kbsec);
    recipientIpView.addTextChangedListener(recipientIpWatcher);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Save path fallback chain: the fixed SD-card path, replaced by the external storage directory
    // when mounted, replaced by any saved SavePath preference.
    savePath = "/mnt/sdcard/";
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    savePath = preferences.getString("SavePath", savePath);
    savePathView.setText(savePath);

    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    // Don't sleep option
    if (preferences.getBoolean("DontSleep", true)) {
      setKeepAwake(true);
    }
    // Fills in preference defaults without overwriting user values, so StartMenu below has a value
    // on a first run.
    PreferenceManager.setDefaultValues(this, xml.prefs, false);

    boolean showStartMenu = false;
    String startMenu = preferences.getString("StartMenu", null);
    // Recognised values are "always", "not_connected" and "turned_off"; any other value shows no
    // start menu.
    if (startMenu.equals("always")) {
      showStartMenu = true;
    } else if (startMenu.equals("not_connected")) {
      // "not_connected" needs all of: hotspot not enabled, no ARP entry with a MAC, and a Wi-Fi
      // network that is neither connected nor connecting. A missing manager or network info leaves
      // the menu hidden.
      if (getWifiApState() != WifiApState.WIFI_AP_STATE_ENABLED && !hasArpEntry()) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (manager != null) {
          NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            if (state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
              showStartMenu = true;
            }
          }
        }
      }
    } else if (startMenu.equals("turned_off")) {
      if (!isWifiEnabled()) {
        showStartMenu = true;
      }
    }
    if (showStartMenu) {
      // Wi-Fi state is saved before the menu choice can change it, so exit can restore it.
      saveWifiState();
      startupMode = 0;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // API 14 and up gets the item list that includes Wi-Fi Direct, and the listener is told
      // which list it serves so indexes line up.
      builder.setItems(getResources()
              .getStringArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? array.menu_start_list_items_v14 : array.menu_start_list_items),
          new WifiChoiceListener(this,
              Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH));
      builder.show();
    }

    showLocalIp();
    apEnabled = getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    // Only a running hotspot with a known neighbour counts as connected.
    apConnected = apEnabled && hasArpEntry();

    // Discovery starts after the first IP lookup, whether or not the start menu is still open.
    startMulticastThread();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      new WifiP2pHelper(this).queryConnectionInfo();
    }
    updateTimer = new Timer();
    // First check at once, then every 1500 ms, until exitApp or onDestroy cancels the timer.
    updateTimer.schedule(new WifiStateChecker(this), 0L, 1500);

    // obriabotka posylania fajlov v nash add iz drugix prilozenij
    Intent intent = getIntent();

    // Handles files shared from other apps: one Uri for ACTION_SEND, a list for
    // ACTION_SEND_MULTIPLE.
    if (intent.getAction().equals(Intent.ACTION_SEND)) {
      Uri uriFromOtherApp = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      addSharedFile(uriFromOtherApp);
    } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
      ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      if (uris != null) {
        for (int i = 0; i < uris.size(); i++) {
          addSharedFile(uris.get(i));
        }
      }
    }

    // One receiver thread per instance of this screen.
    if (receiverThread == null) {
      receiverThread = new FileReceiverThread(this);
      receiverThread.start();
    }

    // Show ads
    adHelper.showBanner(this);

    // Update check
    if (preferences.getBoolean("CheckUpdates", true)) {
      PackageManager manager = getPackageManager();
      PackageInfo info = null;
      try {
        info = manager.getPackageInfo(getPackageName(), 0);
        // Gives checkForUpdate the installed version and package to compare against.
        checkForUpdate(info.versionCode, info.packageName);
      } catch (NullPointerException e) {
        e.printStackTrace();
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    switch (v.getId()) {
      case id.tv_your_ip:
        menu.add(Menu.NONE, 1, Menu.NONE, getString(string.str_refresh_ip));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(string.str_view_all_ip));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main, menu);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // Wi-Fi Direct needs API 14, matching the checks around WifiP2pHelper.
      menu.findItem(id.menu_wifi_direct).setVisible(false);
    }

    menu.findItem(id.menu_share).setVisible(true);

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends what onCreate set up: the hotspot listener, the state-check timer, the server socket,
    // discovery and the wake lock.
    connectionHelper.disable();
    // What onCreate started ends with this screen, so a new one (e.g. after rotation) starts afresh.
    stopStateCheckAndServer();
    if (timer != null) {
      // Cancelled only if something created it.
      timer.cancel();
    }
    stopMulticast();
    setKeepAwake(false);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Handled here, so the default back handling does not finish the screen before the answer.
      confirmExit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch (item.getItemId()) {
      case id.menu_settings:
        intent = new Intent(this, PrefsActivity.class);
        startActivity(intent);
        break;
      case id.menu_share:
        startActivity(new Intent(this, ShareActivity.class));
        break;
      case id.menu_about:
        startActivity(new Intent(this, AboutActivity.class));
        break;
      case id.menu_exit:
        confirmExit();
        break;
      case id.menu_wifi_direct:
        intent = new Intent(this, WiFiDirectActivity.class);
        startActivityForResult(intent, REQ_CHOOSE_INTERFACE);
        break;
      case id.menu_remove_ad:
        // The list choice goes to RateOrMarketListener; the cancel button to
        // DismissDialogListener.
        new android.support.v7.app.AlertDialog.Builder(this)
            .setItems(getResources()
                    .getStringArray(array.remove_ad_list_items),
                new RateOrMarketListener(this))
            .setCancelable(true)
            .setNegativeButton(string.str_cancel, new DismissDialogListener(this))
            .show();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      // Paired with the registration in onResume; the catch covers the receiver already being
      // unregistered by exitApp.
      unregisterReceiver(connectivityReceiver);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The remove-ad item appears only when adHelper.isAdsDue reports true; it is recomputed each
    // time the menu is prepared.
    menu.findItem(id.menu_remove_ad).setVisible(adHelper.isAdsDue());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Connectivity changes are watched only while the screen is resumed.
    registerReceiver(connectivityReceiver, intentFilter);
    // Refreshes the counts, since the static lists may have changed while another screen was
    // showing.
    updateSelectedInfo();
    adHelper.resumeAds(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Counterpart of the call in onStop, made with this activity on the same object.
    p.a((Context) this).a(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    p.a((Context) this).b(this);
  }
}
