/*
 * Exercises how the app finds a peer and fills in the recipient. UDP datagrams on the multicast
 * group (port 2904) carry a 45-character message: a 15-wide tag, a 15-wide command and a 15-digit
 * session id. TCP messages to port 2904 are a version line, a blank line, header lines, another
 * blank line and a payload. The tests stand in for the peer by sending datagrams, by running their
 * own server on 2904 after stopping the app's receiver, or by connecting to the app's receiver.
 * They also check the own-address context menu and how the app reacts to network changes.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class DiscoveryTest extends AppTest {
  /**
   * The multicast group the app announces on and listens to.
   */
  private static final String GROUP = "239.123.126.129";

  /**
   * %15s right-aligns, so message("WiFiFileSender", "notify", 7) gives one space plus the
   * 14-character tag, nine spaces plus "notify", and "000000000000007": 45 characters.
   */
  private static byte[] message(String tag, String command, int id) {
    return String.format("%15s%15s%015d", tag, command, id).getBytes();
  }

  /**
   * A plain unbound socket is enough to send to the group; the app reads the datagram's source
   * address as the peer's.
   */
  private static void announce(String tag, String command, int id) throws Exception {
    try (DatagramSocket socket = new DatagramSocket()) {
      byte[] data = message(tag, command, id);
      socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), 2904));
    }
  }

  /**
   * Skips datagrams until the command field, characters 15 to 29 with padding trimmed, matches;
   * the group's 5-second timeout ends the wait with an exception.
   */
  private static String receive(MulticastSocket group, String command) throws Exception {
    while (true) {
      DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
      group.receive(packet);
      String text = new String(packet.getData(), 0, packet.getLength());
      if (text.substring(15, 30).trim().equals(command)) {
        return text;
      }
    }
  }

  private String recipientName() {
    View view = activity.findViewById(R.id.recipient_name);
    // A hidden name view counts as no name, because the app hides it rather than emptying it.
    return view.getVisibility() == View.VISIBLE ? activity.<android.widget.TextView>findViewById(R.id.recipient_name).getText().toString().trim() : null;
  }

  /**
   * The app keeps sending notify with its tag and session id until a peer is known, and a notify
   * with another tag is ignored.
   */
  @Test
  public void announcesUntilAPeerIsKnownThenRefreshRequests() throws Exception {
    try (MulticastSocket group = new MulticastSocket(2904)) {
      group.joinGroup(InetAddress.getByName(GROUP));
      group.setSoTimeout(5000);
      start();
      assertEquals(new String(message("WiFiFileSender", "notify", activity.sessionId)), receive(group, "notify"));
      // A second notify shows the announcing repeats.
      receive(group, "notify");
      announce("OtherApp", "notify", 7);
      // Gives the app's listener time to take the foreign datagram and post its work before
      // checking that nothing changed.
      Thread.sleep(300);
      waitFor(() -> true);
      assertEquals("", activity.recipientIpView.getText().toString());
      assertFalse(activity.refreshButton.isEnabled());

      // Once the recipient field has an address, the refresh button is enabled and sends a request
      // instead of a notify.
      activity.recipientIpView.setText("10.254.0.9");
      waitFor(() -> activity.refreshButton.isEnabled());
      activity.refreshButton.performClick();
      assertEquals(new String(message("WiFiFileSender", "request", activity.sessionId)), receive(group, "request"));
    }
  }

  /**
   * Lines of each message the fake peer got, in arrival order, handed from its thread to the test
   * thread.
   */
  private final BlockingQueue<List<String>> received = new LinkedBlockingQueue<>();

  /** A peer's server: records each message's lines and answers a device name with its own. */
  private void servePeer(ServerSocket server) {
    new Thread(() -> {
      try {
        while (true) {
          try (Socket socket = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            List<String> lines = new ArrayList<>();
            // Reads up to and including the second blank line, which ends the headers.
            for (int blanks = 0; blanks < 2; ) {
              lines.add(in.readLine());
              blanks += lines.get(lines.size() - 1).isEmpty() ? 1 : 0;
            }
            // The single line after the headers is the payload.
            lines.add(in.readLine());
            // Only a device_name message is answered; an ip message gets no reply.
            if (lines.contains("Type:device_name")) {
              socket.getOutputStream().write("Peer Phone".getBytes());
            }
            received.add(lines);
          }
        }
      } catch (IOException e) {
        // The test closed the server.
      }
    }).start();
  }

  private List<String> nextMessage() {
    waitFor(() -> !received.isEmpty());
    return received.poll();
  }

  /**
   * A notify or request from a known app makes it connect back to the sender and send its own
   * address, then its device name, and the peer's answer becomes the recipient name. Notify sends
   * Flags:0 and request Flags:1.
   */
  @Test
  public void peerNotifyAndRequestAreAnsweredWithAddressAndName() throws Exception {
    start();
    // The fake peer needs port 2904, which the app's receiver holds.
    stopReceiver();
    try (ServerSocket peer = new ServerSocket(2904)) {
      servePeer(peer);
      announce("WiFiFileSender", "notify", 7);
      assertEquals(Arrays.asList("Version:3.0", "", "Type:ip", "Size:10", "Flags:0", "", OWN_IP), nextMessage());
      String name = activity.getDeviceName();
      assertEquals(Arrays.asList("Version:3.0", "", "Type:device_name", "Size:" + name.length(), "", name),
          nextMessage());
      // The announce came from this machine, so the recipient address becomes OWN_IP and the name
      // is what the fake peer answered.
      waitFor(() -> "Peer Phone".equals(recipientName()));
      assertEquals(OWN_IP, activity.recipientIpView.getText().toString());

      activity.recipientIpView.setText("10.254.0.9");
      // RecipientIpWatcher hides the name as soon as the address is edited.
      assertEquals(null, recipientName());
      announce("WiFiFileSender", "request", 7);
      // Index 4 is the Flags line of the ip message.
      assertEquals("Flags:1", nextMessage().get(4));
      // Skips the device_name message that follows.
      nextMessage();
      waitFor(() -> "Peer Phone".equals(recipientName()));
      assertEquals(OWN_IP, activity.recipientIpView.getText().toString());
    }
  }

  /**
   * Plays a peer sending to the app's receiver and returns the first line of its reply, or null if
   * it closes without one.
   */
  private static String exchange(String message) throws Exception {
    try (Socket socket = new Socket(OWN_IP, 2904)) {
      socket.setSoTimeout(10000);
      socket.getOutputStream().write(("Version:3.0\n\n" + message).getBytes());
      return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
    }
  }

  /**
   * An ip message fills an empty recipient field, and a later ip message replaces it only with
   * Flags:1. A device_name message is answered with the app's own device name, and its payload
   * becomes the recipient name.
   */
  @Test
  public void addressAndNameMessagesFillTheRecipient() throws Exception {
    // The receiver takes any message only while storage is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    start();
    exchange("Type:ip\nSize:10\nFlags:0\n\n10.254.0.7\n\n");
    waitFor(() -> "10.254.0.7".equals(activity.recipientIpView.getText().toString())
        && text(R.string.str_ip_received).equals(status()));
    // With Flags:0 and the field already set to .7, the .8 address must be dropped; the sleep and
    // looper pass let any update arrive before the check.
    exchange("Type:ip\nSize:10\nFlags:0\n\n10.254.0.8\n\n");
    Thread.sleep(300);
    waitFor(() -> true);
    assertEquals("10.254.0.7", activity.recipientIpView.getText().toString());
    exchange("Type:ip\nSize:10\nFlags:1\n\n10.254.0.8\n\n");
    waitFor(() -> "10.254.0.8".equals(activity.recipientIpView.getText().toString()));
    // Size:18 is the length of the IPv6 payload, so addresses of other lengths come through too.
    exchange("Type:ip\nSize:18\nFlags:1\n\nfd00:0:0:0:0:0:0:7\n\n");
    waitFor(() -> "fd00:0:0:0:0:0:0:7".equals(activity.recipientIpView.getText().toString()));

    // Size:9 is the length of "Peer Name".
    assertEquals(activity.getDeviceName(), exchange("Type:device_name\nSize:9\n\nPeer Name\n\n"));
    waitFor(() -> "Peer Name".equals(recipientName()));
  }

  /**
   * Context-menu item 1 shows the own address again, and item 2 opens a dialog listing each
   * interface as "name: address".
   */
  @Test
  public void ownAddressContextMenuRefreshesAndListsAddresses() {
    start();
    activity.yourIpView.setText("stale");
    activity.onContextItemSelected(new RoboMenuItem(1));
    assertEquals(OWN_IP, activity.yourIpView.getText().toString());

    activity.onContextItemSelected(new RoboMenuItem(2));
    assertEquals(Arrays.asList("wlan0: " + OWN_IP),
        Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
  }

  /**
   * A connectivity broadcast while resumed shows the address again and replaces the multicast
   * socket, closing the old one. While paused, the broadcast changes nothing. The app's periodic
   * hotspot check also reacts to a change in the hotspot fields.
   */
  @Test
  public void networkChangesShowTheAddressAgainAndRestartMulticast() {
    start();
    MulticastSocket first = activity.multicastSocket;
    activity.yourIpView.setText("stale");
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    waitFor(() -> OWN_IP.equals(activity.yourIpView.getText().toString()) && activity.multicastSocket != first);
    assertTrue(first.isClosed());

    // After pause the app no longer reacts to the broadcast, so the field keeps the stale text.
    controller.pause();
    activity.yourIpView.setText("stale");
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    waitFor(() -> true);
    assertEquals("stale", activity.yourIpView.getText().toString());

    // The 1.5-second checker: a hotspot state that differs from the last one seen shows the
    // address again, and a hotspot client that came or went restarts multicast.
    MulticastSocket second = activity.multicastSocket;
    // Setting both fields differs from the last hotspot state seen, so the checker must react
    // without any broadcast.
    activity.apEnabled = true;
    activity.apConnected = true;
    waitFor(() -> OWN_IP.equals(activity.yourIpView.getText().toString()) && activity.multicastSocket != second);
    assertNotSame(second, activity.multicastSocket);
  }
}
