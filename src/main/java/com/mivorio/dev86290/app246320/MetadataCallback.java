/*
 * Receives a track's metadata, fills the track-info fields on Podcast3998 and opens the track-info
 * dialog. Dialog 3, the pending track and the task are cleared first. With null metadata, artist,
 * album and year are blank, and the stream stats field is always blank here.
 */
package com.mivorio.dev86290.app246320;

final class MetadataCallback implements MediaMetadataListener {
	final Podcast3998 podcast;
	final AudioItem item;
	
	MetadataCallback(Podcast3998 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(MediaMetadata meta) {
		podcast.removeDialog(3);
		podcast.pendingTrack = null;
		podcast.trackInfoTitle = item.getTitle();

		if (null != meta) {
			podcast.trackInfoArtist = meta.getArtist();
			podcast.trackInfoAlbum = meta.getAlbum();
			podcast.trackInfoYear = meta.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(Podcast3998.DIALOG_TRACK_INFO);
		
		Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
