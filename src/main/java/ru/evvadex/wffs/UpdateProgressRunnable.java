/*
 * Shows overall progress as the primary percentage and the current file's progress as the
 * secondary one.
 */
package ru.evvadex.wffs;

class UpdateProgressRunnable implements Runnable
{
	final FileReceiverThread owner;

	UpdateProgressRunnable(FileReceiverThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// The float cast keeps the fraction: 512 of 2048 bytes gives 0.25, shown as 25.
		owner.activity.progressBar.setProgress((int) (((float) owner.bytesReceived) / owner.totalSize * 100));
		owner.activity.progressBar.setSecondaryProgress((int) (((float) owner.fileBytesReceived) / owner.fileSize * 100));
	}
}
