/*
 * Applies stream track info to the AudioService. A non-empty current song becomes the current
 * item's artist, and the next track-info request is scheduled with a connectivity-dependent delay.
 * Otherwise the stream's own metadata is requested instead.
 */
package com.mivorio.dev86290.app246320;

final class TrackChangeListener implements StreamInfoListener {
    final AudioService service;

    TrackChangeListener(AudioService audioService) {
        service = audioService;
    }

    @Override
    public final void onStreamInfoLoaded(AudioTrack track) {
        // Pending track-info work is cancelled first on every path.
        service.cancelTrackInfo();
        if (track != null && track != AudioTrack.empty()) {
            String song = track.getCurrentSong();
            if (song != null && !"".equals(song)) {
                // The song goes into the artist field. Rebuilding and notifying are skipped
                // when it is unchanged.
                if (service.currentItem == null || !song.equals(service.currentItem.getArtist())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.artist = song;
                    service.currentItem = builder.build();
                    service.updateNowPlaying(service.buildNowPlayingText());
                    service.notifyItemChanged();
                }

                long delay = NetworkUtils.isNetworkUsable(service) ?
                        AudioService.TRACK_INFO_DELAY_CONNECTED : AudioService.TRACK_INFO_DELAY_DISCONNECTED;
                // currentItem is non-null here, because when it was null the branch above built a
                // new one.
                service.scheduleTrackInfo(service.currentItem.getUrl(), delay);
                return;
            }
        }

        // No usable track info: fall back to the stream's own metadata
        if (service.stream != null) {
            // With no stream, nothing further is requested from this callback.
            service.requestStreamMetadata(service.stream.getUrl());
        }
    }
}
