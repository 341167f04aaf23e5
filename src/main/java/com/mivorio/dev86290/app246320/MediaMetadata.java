/*
 * Holds the tag strings copied from a MediaMetadataBuilder. All fields are final, so an instance
 * never changes after construction.
 */
package com.mivorio.dev86290.app246320;

/**
 * Tags read from one media source. Built by MediaMetadataBuilder, so no field is null. empty() is
 * one shared instance that callers compare by identity.
 */
public final class MediaMetadata {
    /**
     * Built from a builder with nothing set, once when the class loads, so every call to empty()
     * returns this same object.
     */
    private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Reads the builder's fields once, so changes made to the builder later do not reach this
     * instance.
     */
    MediaMetadata(MediaMetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
    }

    public static MediaMetadata empty() {
        return EMPTY;
    }

    public final String getTitle() {
        return title;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }
}
