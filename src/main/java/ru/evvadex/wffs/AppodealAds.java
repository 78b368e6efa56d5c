/*
 * Decides from a stored expiry time whether ads run at all, and only then sets up the Appodeal
 * SDK. The constructor computes adsEnabled once, and showBanner and resumeAds consult that flag,
 * not the preference. A rewarded video watched to its end calls suspendAds, which writes an expiry
 * five days ahead and turns the flag off.
 */
package ru.evvadex.wffs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

/**
 * Appodeal advertisement manager
 */
public class AppodealAds {

	private final SharedPreferences prefs;
	/**
	 * Set once from isAdsDue in the constructor and afterwards only ever cleared.
	 */
	boolean adsEnabled;
	
	public AppodealAds(Activity act){
		prefs = PreferenceManager.getDefaultSharedPreferences(act);
		adsEnabled = isAdsDue();
		if(adsEnabled){
			Appodeal.disableNetwork(act, "chartboost");
			Appodeal.disableNetwork(act, "unity_ads");
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			Appodeal.initialize(act, "YOUR_APPODEAL_APP_KEY", 192);		
		}
	}
	
	void suspendAds(int days) {
		adsEnabled = false;
		// Stores the time in milliseconds until which ads stay off; for days = 5 that is now plus
		// 432,000,000 ms.
		prefs.edit().putLong("Advertisiment", System.currentTimeMillis() + (days * 86400000)).apply();
	}
	
	public void resumeAds(Activity act){
		if(adsEnabled)Appodeal.onResume(act, 192);		
	}
	
	public boolean isAdsDue() {
		// A missing preference reads as 0, so ads are due on first launch.
		return System.currentTimeMillis() > prefs.getLong("Advertisiment", 0);
	}

	public void showBanner(Activity act){
		final View bannerContainer = act.findViewById(R.id.bannerViewContainer);
		if(adsEnabled){
			MainActivity.trackEvent(act, "advertisiment", "appodeal_view", "Appodeal View", null);
			Appodeal.setBannerCallbacks(new BannerAdListener(this, act, bannerContainer));
			Appodeal.show(act, 64);
		}
		else bannerContainer.setVisibility(View.GONE);
	}
	
	public void showRewardedVideo(final Activity act){
		Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
			@Override
			public void onRewardedVideoLoaded(boolean precache) {
			}
			@Override
			public void onRewardedVideoFailedToLoad() {
				Toast.makeText(act, R.string.ads_cannot_load, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onRewardedVideoShown() {
			}
			@Override
			public void onRewardedVideoFinished(int amount, String name) {
				suspendAds(5);
				Toast.makeText(act, R.string.ads_suspended, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onRewardedVideoClosed(boolean finished) {
			}
		});
		Appodeal.show(act, 128);
	}
	
}
