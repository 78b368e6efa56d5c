/*
 * Base for screens with an action bar: the up arrow (android.R.id.home) finishes the screen, and
 * every other item goes to the normal menu handling.
 */
package ru.evvadex.wffs;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * A screen whose action bar's up arrow closes it, so that its finish() hands its result back.
 */
public class ToolbarActivity extends AppCompatActivity
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Subclasses only need to enable the up arrow; the finish() here does the rest.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
