/*
 * Covers the update check, the ad banner and how a click suspends it, the remove-ad menu with its
 * purchase and store-page choices, and analytics logging. The update test feeds
 * UpdateCheckCallback real OkHttp responses served by a MockWebServer. The other tests work
 * through stubs with static state: Appodeal.initialized and bannerCallbacks, BillingStore's paid
 * flag, and log lines under the "Analytics" tag. That state lets a test both fire callbacks and
 * see what the app did with them. Because it is static, a test resets or restores it before
 * relying on it.
 */
package ru.evvadex.wffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.example.billing.BillingStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UpdateAdsTest extends AppTest {
  @Test
  public void updateCheckShowsOnlyANewerBuild() throws Exception {
    start();
    // The dialogs left from start() are cleared, so only a dialog from the callback can be
    // counted.
    ShadowAlertDialog.reset();
    try (MockWebServer server = new MockWebServer()) {
      String newer = "{\"build\":31,\"version\":\"3.1\",\"news\":\"Faster\",\"url\":\"http://example.org/app\"}";
      // Four queued answers: build 30 with the same version text "3.1", a 500 error, broken JSON,
      // and build 31. Only the last should give a dialog, so the build number alone decides.
      server.enqueue(new MockResponse().setBody(newer.replace("31", "30")));
      server.enqueue(new MockResponse().setResponseCode(500).setBody(newer));
      server.enqueue(new MockResponse().setBody("{build"));
      server.enqueue(new MockResponse().setBody(newer));
      UpdateCheckCallback callback = new UpdateCheckCallback(activity, 30);
      OkHttpClient client = new OkHttpClient();
      List<String> shown = new ArrayList<>();
      for (int i = 0; i < 4; i++) {
        Call call = client.newCall(new Request.Builder().url(server.url("/version.php")).build());
        try {
          callback.onResponse(call, call.execute());
        } catch (IOException e) {
          // Only the 500 answer may end in an IOException; if any other answer throws, the test
          // fails.
          assertEquals(1, i);
        }
        waitFor(() -> true);
        shown.add(dialogMessage());
      }
      // update_message receives the version, the build and the news, in that order.
      assertEquals(java.util.Arrays.asList(null, null, null, text(R.string.update_message, "3.1", 31, "Faster")), shown);
      press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
      // The positive button opens the url given in the JSON.
      assertEquals("http://example.org/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }
  }

  private boolean removeAdItemShown() {
    // The menu is created and then prepared, the order the framework uses, so visibility set in
    // either step is seen.
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    return menu.findItem(R.id.menu_remove_ad).isVisible();
  }

  private View banner() {
    return activity.findViewById(R.id.bannerViewContainer);
  }

  @Test
  public void bannerShowsWhileAdsAreDueAndAClickSuspendsThem() throws Exception {
    // The flag is static and may still be true from an earlier test; start() must set it again.
    Appodeal.initialized = false;
    start();
    // The app registers a BannerAdListener, so the test can fire banner events through the stub's
    // stored callbacks.
    assertTrue(Appodeal.initialized && Appodeal.bannerCallbacks instanceof BannerAdListener);
    assertTrue(removeAdItemShown());
    assertEquals(View.VISIBLE, banner().getVisibility());
    Appodeal.bannerCallbacks.onBannerFailedToLoad();
    assertEquals(View.GONE, banner().getVisibility());
    Appodeal.bannerCallbacks.onBannerLoaded();
    assertEquals(View.VISIBLE, banner().getVisibility());

    Appodeal.bannerCallbacks.onBannerClicked();
    assertEquals(View.GONE, banner().getVisibility());
    // A click stores under "Advertisiment" a time about three days ahead and hides the banner.
    long until = activity.preferences.getLong("Advertisiment", 0) - System.currentTimeMillis();
    // 3 * 86400000 ms is three days; the one-minute margin covers the time between the click and
    // this read.
    assertTrue(until > 3 * 86400000L - 60000 && until <= 3 * 86400000L);
    // While ads are suspended, a new load must not bring the banner back.
    Appodeal.bannerCallbacks.onBannerLoaded();
    assertEquals(View.GONE, banner().getVisibility());

    Appodeal.initialized = false;
    // A restart inside the three days skips Appodeal setup, hides the banner and drops the
    // remove-ad item.
    start();
    assertFalse(Appodeal.initialized);
    assertEquals(View.GONE, banner().getVisibility());
    assertFalse(removeAdItemShown());
  }

  /**
   * Opens the remove-ad dialog from the menu and clicks the given row: 0 buys, 1 opens the premium
   * app's store page.
   */
  private void chooseRemoveAd(int item) {
    shadowOf(activity).clickMenuItem(R.id.menu_remove_ad);
    ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    items.performItemClick(null, item, item);
    waitFor(() -> true);
  }

  @Test
  public void removeAdOffersThePurchaseAndThePremiumStorePage() {
    start();
    chooseRemoveAd(0);
    // An unpaid purchase shows a toast and leaves ads due.
    assertEquals(activity.getString(R.string.premium_not_bought), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.adHelper.isAdsDue());
    try {
      // The paid flag is static, so the finally block restores it even if the choice throws, which
      // keeps other tests unpaid.
      BillingStore.setPaid(true);
      chooseRemoveAd(0);
    } finally {
      BillingStore.setPaid(false);
    }
    assertFalse(activity.adHelper.isAdsDue());
    assertEquals(View.GONE, banner().getVisibility());
    assertFalse(removeAdItemShown());

    // A fresh start still has ads off, so the purchase is kept beyond this activity.
    start();
    assertEquals(View.GONE, banner().getVisibility());
    chooseRemoveAd(1);
    assertEquals("market://details?id=com.example.wffspremium", shadowOf(activity).getNextStartedActivity().getDataString());
    // With checkActivities on, Robolectric makes startActivity throw for an intent that nothing
    // handles, so the app's fallback toast appears.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    chooseRemoveAd(1);
    assertEquals("Google Play application not available", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void analyticsHearsStartStopAndEvents() {
    // Earlier log lines are cleared, so only this test's lines are read.
    ShadowLog.clear();
    start();
    // Clicking Send with an empty address still logs the sent_main event.
    activity.sendButton.performClick();
    controller.pause().stop();
    List<String> logged = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
      logged.add(item.msg);
    }
    assertTrue(logged.contains("start MainActivity"));
    // The stub builds the hit in a LinkedHashMap, so its fields print in insertion order; value is
    // null here.
    assertTrue(logged.contains("hit {category=usage, action=sent_main, label=Sent from MainActivity, value=null}"));
    assertTrue(logged.contains("stop MainActivity"));
  }
}
