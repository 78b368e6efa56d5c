/*
 * Starts the main screen from the launcher, checks the shown own address, the running-server
 * status and the empty selection summary, then connects once to port 2904 to show that the
 * receiver accepts connections.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.junit.Test;

public class StartTest extends AppTest {
  @Test
  public void launcherStartShowsAddressStatusAndAcceptsConnections() throws Exception {
    start();

    assertEquals(OWN_IP, activity.yourIpView.getText().toString());
    assertEquals(text(R.string.str_server_running), status());
    assertEquals(text(R.string.str_choosed_info, 0, 0), activity.selectedInfoView.getText().toString());
    // Storage is not mounted under Robolectric until a test mounts it, so the accepted connection
    // ends in the not-mounted message.
    new Socket(OWN_IP, 2904).close();
    waitFor(() -> text(R.string.str_not_mounted).equals(dialogMessage()));
  }
}
