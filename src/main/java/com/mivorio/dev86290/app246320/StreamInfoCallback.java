/*
 * Fills the track-info fields from stream server info and opens the track-info dialog. For a real
 * track, the title gets the stream title after a blank line, and a stats block lists status,
 * listeners, peak, max and bitrate. A null or empty track gets just the item title and no stats.
 */
package com.mivorio.dev86290.app246320;

final class StreamInfoCallback implements StreamInfoListener {
	final Podcast3998 podcast;
	final AudioItem item;
	
	StreamInfoCallback(Podcast3998 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfoLoaded(final AudioTrack track) {
		podcast.removeDialog(3);
		podcast.pendingTrack = null;
		// != compares references, so only the exact object that AudioTrack.empty() returns is
		// rejected.
		if (null != track && AudioTrack.empty() != track) {
			final String newline = System.getProperty("line.separator");
			if (track.getStreamTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newline + newline + track.getStreamTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}

			StringBuilder stats = new StringBuilder();

			// Any nonzero status reads as online.
			if (track.getStatus() != 0)
				stats.append("Status: online");
			else
				stats.append("Status: offline");

			// With 12 current and 9 unique listeners, this line reads "Current Listeners: 12 (9
			// unique)".
			stats.append(newline).append("Current Listeners: ").append(track.getCurrentListeners()).append(" (").append(track.getUniqueListeners()).append(" unique)");
			stats.append(newline).append("Peak Listeners: ").append(track.getPeakListeners());
			stats.append(newline).append("Max Listeners: ").append(track.getMaxListeners());
			stats.append(newline).append("Bitrate: ").append(track.getBitrate());

			podcast.trackInfoShoutcast = stats.toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}

		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(Podcast3998.DIALOG_TRACK_INFO);
		
		Analytics.logEvent("Podcast", "Show Track Info", "7.html");
	}
}
