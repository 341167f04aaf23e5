/*
 * Plain holder for one track's title, artist, album, genre and image list, all starting empty,
 * bound to an owning ProtocolRegistry.
 */
package com.mivorio.dev86290.app246320;

import java.util.ArrayList;
import java.util.List;

final class TrackMetadata {
    final ProtocolRegistry owner;
    String title;
    String artist;
    String album;
    String genre;
    List images;

    private TrackMetadata(ProtocolRegistry registry) {
        owner = registry;
        title = "";
        artist = "";
        album = "";
        genre = "";
        images = new ArrayList();
    }

    TrackMetadata(ProtocolRegistry registry, byte unused) {
        this(registry);
    }
}
