// Stand-in for the Appodeal ad SDK, which no registry serves: no ad is ever loaded.
package com.appodeal.ads;

public interface BannerCallbacks {
  void onBannerLoaded();

  void onBannerFailedToLoad();

  void onBannerShown();

  void onBannerClicked();
}
