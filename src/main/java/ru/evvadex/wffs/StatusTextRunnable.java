/*
 * Sets the status view to a string resource plus an optional suffix; a null suffix appends nothing
 * rather than the text "null".
 */
package ru.evvadex.wffs;

class StatusTextRunnable implements Runnable
{
	final MainActivity activity;
	final int resId;
	final String suffix;

	StatusTextRunnable(MainActivity activity, int resId, String suffix)
	{
		this.activity = activity;
		this.resId = resId;
		this.suffix = suffix;
	}

	@Override
	public void run()
	{
		activity.statusView.setText(activity.getString(resId) + ((suffix != null) ? suffix : ""));
	}
}
