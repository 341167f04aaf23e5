/*
 * Closes dialog 3 and shows a long toast saying that track info for the item could not be fetched.
 */
package com.mivorio.dev86290.app246320;

import android.widget.Toast;

final class TrackInfoFailedToast implements Runnable {
	final Podcast3998 podcast;
	
	TrackInfoFailedToast(Podcast3998 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
