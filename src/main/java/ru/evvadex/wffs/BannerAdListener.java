/*
 * Reacts to banner ad events. Every callback logs a tracking event through
 * MainActivity.trackEvent. Load, failure and click also change the banner view's visibility. A
 * click additionally hides the ad through Appodeal and asks the shared AppodealAds to suspend ads.
 */
package ru.evvadex.wffs;

import android.app.Activity;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;

class BannerAdListener implements BannerCallbacks
{
	final AppodealAds adsManager;
	final Activity activity;
	final View bannerView;

	BannerAdListener(AppodealAds adsManager, Activity activity, View bannerView)
	{
		this.adsManager = adsManager;
		this.activity = activity;
		this.bannerView = bannerView;
	}

	@Override
	public void onBannerLoaded()
	{
		MainActivity.trackEvent(activity, "advertisiment", "appodeal_loaded", "Appodeal Loaded", null);

		// A loaded banner becomes visible only while the manager's adsEnabled flag is set;
		// otherwise the view keeps whatever visibility it already had.
		if(adsManager.adsEnabled)
		{
			bannerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBannerFailedToLoad()
	{
		MainActivity.trackEvent(activity, "advertisiment", "appodeal_failed", "Appodeal Failed", null);
		bannerView.setVisibility(View.GONE);
	}

	@Override
	public void onBannerShown()
	{
		MainActivity.trackEvent(activity, "advertisiment", "appodeal_shown", "Appodeal Shown", null);
	}

	@Override
	public void onBannerClicked()
	{
		MainActivity.trackEvent(activity, "advertisiment", "appodeal_clicked", "Appodeal Clicked", null);
		Appodeal.hide(activity, 4);
		adsManager.suspendAds(3);
		bannerView.setVisibility(View.GONE);
	}
}
