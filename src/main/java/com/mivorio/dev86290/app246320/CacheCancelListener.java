/*
 * When the dialog is cancelled, cancels any running track-info task, forgets the pending track and
 * removes dialog 3; with no task running it does nothing.
 */
package com.mivorio.dev86290.app246320;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast3998 podcast;
	
	CacheCancelListener(Podcast3998 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (null != podcast.trackInfoTask)
		{
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.pendingTrack = null;
			podcast.removeDialog(3);
		}
	}
}
