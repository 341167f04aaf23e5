/*
 * When a dialog is cancelled, records that track info is no longer showing.
 */
package com.mivorio.dev86290.app246320;

import android.content.DialogInterface;

final class DismissOnCancel
	implements DialogInterface.OnCancelListener {
	final Podcast3998 podcast;
	
	DismissOnCancel(Podcast3998 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
