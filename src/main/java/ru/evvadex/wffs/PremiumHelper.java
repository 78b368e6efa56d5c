/*
 * Tries to buy the "premium" product through BillingStore; on success it turns ads off for good
 * and hides the banner, and either way it tells the user the outcome in a long toast.
 */
package ru.evvadex.wffs;

import android.view.View;
import android.widget.Toast;

import com.example.billing.BillingStore;

/**
 * Buys the premium version in the app, through the store's billing service.
 */
class PremiumHelper
{
	static final String PREMIUM_PRODUCT = "premium";

	void buyPremium(MainActivity activity)
	{
		if(BillingStore.purchase(activity, PREMIUM_PRODUCT))
		{
			// Paid: ads are due again only after the end of time, so they stay off from now on.
			activity.preferences.edit().putLong("Advertisiment", Long.MAX_VALUE).apply();
			// Turns ads off for the running screen, and the hidden banner container frees its
			// space at once.
			activity.adHelper.adsEnabled = false;
			activity.findViewById(R.id.bannerViewContainer).setVisibility(View.GONE);
			Toast.makeText(activity, R.string.premium_bought, Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(activity, R.string.premium_not_bought, Toast.LENGTH_LONG).show();
		}
	}
}
