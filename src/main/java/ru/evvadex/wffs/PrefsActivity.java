/*
 * Settings screen built from the preferences in R.xml.prefs; the framework reads and stores each
 * value.
 */
package ru.evvadex.wffs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen for res/xml/prefs.xml.
 */
public class PrefsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
