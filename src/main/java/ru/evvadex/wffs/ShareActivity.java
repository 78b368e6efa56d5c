/*
 * Opens the system chooser with a plain-text message made of the app's share text and its store
 * page for this package, then closes at once, so it never shows a screen of its own.
 */
package ru.evvadex.wffs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Offers the app to others through the system share sheet, with its store link, then closes.
 */
public class ShareActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)
				+ " https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
		// Finishing right after starting the chooser leaves it on top and returns to the caller
		// once it is done.
		finish();
	}
}
