/*
 * Collects a track's tags as strings for MediaMetadata, which receives the builder in build() and
 * can read its package-private fields; each setter turns null into an empty string and returns the
 * builder so calls can be chained.
 */
package com.mivorio.dev86290.app246320;

public final class MediaMetadataBuilder {
    /**
     * Every field starts empty, so a tag that is never set reaches MediaMetadata as an empty
     * string, never null.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    public final MediaMetadataBuilder setTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public final MediaMetadataBuilder setArtist(String artist) {
        this.artist = artist == null ? "" : artist;
        return this;
    }

    public final MediaMetadataBuilder setAlbum(String album) {
        this.album = album == null ? "" : album;
        return this;
    }

    public final MediaMetadataBuilder setYear(String year) {
        this.year = year == null ? "" : year;
        return this;
    }

    /**
     * Kept as text without parsing, so a millisecond count from the retriever passes through
     * unchanged.
     */
    public final MediaMetadataBuilder setDuration(String duration) {
        this.duration = duration == null ? "" : duration;
        return this;
    }

    public final MediaMetadataBuilder setGenre(String genre) {
        this.genre = genre == null ? "" : genre;
        return this;
    }

    public final MediaMetadata build() {
        return new MediaMetadata(this);
    }
}
