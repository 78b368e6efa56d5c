// Stand-in for the Appodeal ad SDK, which no registry serves. No ad is ever loaded or shown; it
// only keeps what the app hands it (the callbacks, whether it was set up) so that a test can see
// it and call the callbacks.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
  public static boolean initialized;
  public static BannerCallbacks bannerCallbacks;
  public static RewardedVideoCallbacks rewardedVideoCallbacks;

  public static void disableNetwork(Activity activity, String network) {
  }

  public static void setBannerViewId(int viewId) {
  }

  /**
   * Ignores the key and ad types and only sets the flag, whereas the real SDK starts its ad
   * networks.
   */
  public static void initialize(Activity activity, String appKey, int adTypes) {
    initialized = true;
  }

  public static void onResume(Activity activity, int adTypes) {
  }

  public static void setBannerCallbacks(BannerCallbacks callbacks) {
    bannerCallbacks = callbacks;
  }

  public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
    rewardedVideoCallbacks = callbacks;
  }

  public static boolean show(Activity activity, int adTypes) {
    return false;
  }

  public static void hide(Activity activity, int adTypes) {
  }
}
