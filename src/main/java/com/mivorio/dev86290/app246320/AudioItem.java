/*
 * Immutable track description shared by the playlist, the service and the screens. It is built
 * through AudioItemBuilder, directly with every field, or from a Parcel. For playback, a track's
 * identity is its source type plus its URL, not its metadata. The source type decides how the
 * service opens the track and whether it may be downloaded.
 */
package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist. The url of an ASSET track is its file name inside the playlist's
 * asset folder; remote and local tracks carry a full address.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Returned by empty() instead of null, so callers such as AudioService.getCurrentItem never
     * hand out null.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String artist;
    final String album;
    final SourceType sourceType;
    final String url;
    final String artworkUrl;
    final String genre;
    final int duration;
    final String description;
    final String date;

    /**
     * description and date are always set to empty strings here, whatever the builder holds.
     */
    AudioItem(AudioItemBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        sourceType = builder.sourceType;
        url = builder.url;
        artworkUrl = builder.artworkUrl;
        genre = builder.genre;
        duration = builder.duration;
        description = "";
        date = "";
    }

    /**
     * Reads the fields in writeToParcel's order; a null type name gives a null sourceType, and an
     * unknown name makes valueOf throw.
     */
    AudioItem(Parcel source) {
        title = source.readString();
        artist = source.readString();
        album = source.readString();
        String type = source.readString();
        sourceType = (type != null) ? SourceType.valueOf(type) : null;
        url = source.readString();
        artworkUrl = source.readString();
        genre = source.readString();
        duration = source.readInt();
        description = source.readString();
        date = source.readString();
    }

    AudioItem(String title, String artist, String album, SourceType sourceType, String url,
            String artworkUrl, String genre, int duration, String description, String date) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.sourceType = sourceType;
        this.url = url;
        this.artworkUrl = artworkUrl;
        this.genre = genre;
        this.duration = duration;
        this.description = description;
        this.date = date;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe form of matches: two nulls are not the same track.
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        // isSameTrack(x, null) is false too, since matches rejects a null other.
        return a != null && a.matches(b);
    }

    /**
     * Two items are the same track when they share source type and address; titles and other
     * metadata may differ, since the service rebuilds its item from stream metadata.
     */
    public boolean matches(AudioItem other) {
        // Two URI items with the same URL but different titles match; a URI item and a FILE item
        // with the same URL do not; two items of the same type with null URLs match.
        return other != null && sourceType == other.sourceType
                && (url == null ? other.url == null : url.equals(other.url));
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    /**
     * Length in seconds, 0 when unknown.
     */
    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public SourceType getSource() {
        return sourceType;
    }

    public boolean isRemote() {
        // A null source type counts as not remote.
        return sourceType != null && sourceType.isRemote();
    }

    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public boolean isLocalFile() {
        return sourceType == SourceType.FILE;
    }

    /**
     * Only remote files can be downloaded; live streams have no end.
     */
    public boolean isDownloadable() {
        return sourceType == SourceType.URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        // The type is written by name, or as null, so the reader can restore a missing type.
        dest.writeString(sourceType != null ? sourceType.name() : null);
        dest.writeString(url);
        dest.writeString(artworkUrl);
        dest.writeString(genre);
        // Ten fields are written; the Parcel constructor must read the same number in the same
        // order, or every later field shifts.
        dest.writeInt(duration);
        dest.writeString(description);
        dest.writeString(date);
    }
}
