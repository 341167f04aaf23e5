/*
 * On any button click in the dialog, whatever which is, records that track info is no longer
 * showing.
 */
package com.mivorio.dev86290.app246320;

import android.content.DialogInterface;

final class DismissOnClick implements DialogInterface.OnClickListener {
	final Podcast3998 podcast;
	
	DismissOnClick(Podcast3998 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
