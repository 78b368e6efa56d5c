/*
 * Responds to rewarded video events. Only completion acts; the load, fail, show and close
 * callbacks are empty.
 */
package ru.evvadex.wffs;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

class RewardedVideoListener implements RewardedVideoCallbacks
{
	final AppodealAds adsManager;
	final Activity activity;

	RewardedVideoListener(AppodealAds adsManager, Activity activity)
	{
		this.adsManager = adsManager;
		this.activity = activity;
	}

	@Override
	public void onRewardedVideoLoaded(boolean precache)
	{
	}

	@Override
	public void onRewardedVideoFailedToLoad()
	{
	}

	@Override
	public void onRewardedVideoShown()
	{
	}

	@Override
	public void onRewardedVideoFinished(int amount, String name)
	{
		// Finishing a video passes 7 to the shared manager's suspendAds, then passes 192 to
		// Appodeal.hide for this activity.
		adsManager.suspendAds(7);
		Appodeal.hide(activity, 192);
	}

	@Override
	public void onRewardedVideoClosed(boolean finished)
	{
	}
}
