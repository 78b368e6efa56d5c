/*
 * Handles a two-item choice dialog: index 0 starts the premium purchase through premiumHelper, and
 * index 1 opens a store page through a market URI. Any other index does nothing.
 */
package ru.evvadex.wffs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class RateOrMarketListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;


	RateOrMarketListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(which == 0)
		{
			activity.premiumHelper.buyPremium(activity);
		}
		else if(which == 1)
		{
			try
			{
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.wffspremium"));
				activity.startActivity(marketIntent);
			}
			catch(Exception e)
			{
				// If no app can open the market URI, a toast is shown instead of letting the
				// exception escape.
				Toast.makeText(activity, "Google Play application not available", Toast.LENGTH_LONG).show();
			}
		}
	}
}
