// Stand-in for the Appodeal ad SDK, which no registry serves: no ad is ever loaded.
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
  void onRewardedVideoLoaded(boolean precache);

  void onRewardedVideoFailedToLoad();

  void onRewardedVideoShown();

  void onRewardedVideoFinished(int amount, String name);

  void onRewardedVideoClosed(boolean finished);
}
