/*
 * Opens the track-info dialog with only the item's title and description on the error path. Dialog
 * 3, the pending track and the task are cleared first. Artist, album, year and the stream stats
 * are blanked, and the scroll position is reset to the top.
 */
package com.mivorio.dev86290.app246320;

final class ShowTrackErrorInfo implements Runnable {
	final Podcast3998 podcast;
	final AudioItem item;

	ShowTrackErrorInfo(Podcast3998 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.pendingTrack = null;
		podcast.trackInfoTask = null;

		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.showDialog(Podcast3998.DIALOG_TRACK_INFO);
		
		Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
