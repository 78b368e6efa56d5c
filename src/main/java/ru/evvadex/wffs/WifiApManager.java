package ru.evvadex.wffs;

import android.content.Context;

// Hotspot control is not implemented; all methods do nothing.
public class WifiApManager
{
	/**
	 * The context is not kept. Every method returns at once without changing state.
	 */
	public WifiApManager(Context context)
	{
	}

	public void disable()
	{
	}

	public void addStateListener(WifiApStateListener listener)
	{
	}

	public void enable()
	{
	}
}
