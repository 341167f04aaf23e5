/*
 * Mutable field set for building an AudioItem. It starts from empty strings, the URI source type
 * and zero duration, or from an existing item's values. build hands the builder itself to the
 * AudioItem constructor.
 */
package com.mivorio.dev86290.app246320;

public final class AudioItemBuilder {
    String title;
    String artist;
    String album;
    SourceType sourceType;
    String url;
    String artworkUrl;
    String genre;
    int duration;

    public AudioItemBuilder() {
        title = "";
        artist = "";
        album = "";
        sourceType = SourceType.URI;
        url = "";
        artworkUrl = "";
        genre = "";
        duration = 0;
    }

    /**
     * A null copy keeps the defaults. Otherwise its field values, nulls included, replace them.
     */
    public AudioItemBuilder(AudioItem copy) {
        // Defaults are set first, so the early return for a null copy still leaves every field
        // initialised.
        title = "";
        artist = "";
        album = "";
        sourceType = SourceType.URI;
        url = "";
        artworkUrl = "";
        genre = "";
        duration = 0;
        if (copy == null) {
            return;
        }
        title = copy.title;
        artist = copy.artist;
        album = copy.album;
        sourceType = copy.sourceType;
        url = copy.url;
        artworkUrl = copy.artworkUrl;
        genre = copy.genre;
        duration = copy.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
