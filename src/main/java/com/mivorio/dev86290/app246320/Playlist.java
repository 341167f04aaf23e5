/*
 * Holds the tracks and a current index, and moves that index with next and previous according to
 * the shuffle and repeat modes. The same fields are copied to and from PlaylistCache and written
 * to a Parcel in a fixed order that the Parcel constructor reads back. Adding a field therefore
 * means changing writeToParcel, the Parcel constructor and both cache paths together. Index
 * lookups never throw: an index outside the list yields null, an empty address or -1.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, a playback state and the shuffle and
 * repeat modes that decide how it advances. Built by PlaylistExpander, restored from a
 * PlaylistCache, and passed between components as a Parcelable.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    /**
     * One generator shared by all playlists for shuffle picks.
     */
    private static final Random random = new Random();

    String id;
    String name;
    String source;
    SourceType type;
    String title;
    String description;
    String activityClassName;
    PlaylistLoadMode loadMode = PlaylistLoadMode.MANUAL;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * -1 means no current track. setCurrentTrack and the cache constructor store -1 for any index
     * outside the list.
     */
    int currentIndex = -1;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    Playlist(String id, String name, String source, SourceType type, String title, String description, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.source = source;
        this.type = type;
        this.title = title;
        this.description = description;
        // The given items are copied into this playlist's own list, so later changes to the
        // caller's list do not affect it.
        tracks.addAll(items);
    }

    public Playlist(PlaylistCache cache, Context context) {
        id = cache.id;
        name = cache.name;
        source = cache.source;
        type = cache.type;
        title = cache.title;
        description = cache.description;
        activityClassName = cache.activityClassName;
        loadMode = cache.loadMode;
        shuffleMode = cache.shuffleMode;
        repeatMode = cache.repeatMode;
        tracks.addAll(cache.tracks);
        // playbackState is not cached, so a restored playlist starts Stopped. A saved index that
        // no longer fits the tracks becomes -1.
        currentIndex = hasTrack(cache.currentIndex) ? cache.currentIndex : -1;
    }

    Playlist(Parcel in) {
        id = in.readString();
        name = in.readString();
        source = in.readString();
        // Fields are read in exactly the order writeToParcel writes them. Enums travel as names,
        // so a null enum stays null.
        type = readEnum(SourceType.class, in.readString());
        title = in.readString();
        description = in.readString();
        activityClassName = in.readString();
        loadMode = readEnum(PlaylistLoadMode.class, in.readString());
        shuffleMode = readEnum(ShuffleMode.class, in.readString());
        repeatMode = readEnum(RepeatMode.class, in.readString());
        playbackState = readEnum(PlaybackState.class, in.readString());
        currentIndex = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            tracks.add(new AudioItem(in));
        }
    }

    /**
     * The app ships an expandable playlist when its track arrays hold at least one file.
     */
    public static boolean isExpandable(Context context) {
        String[] files = context.getResources().getStringArray(R.array.Podcast3998_track_files);
        return files != null && files.length > 0;
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable("Playlist", Log.DEBUG);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Where the playlist was read from: an asset path or an address.
     */
    public String getSource() {
        return source;
    }

    public SourceType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Full class name of the episode screen that shows this playlist's tracks.
     */
    public String getActivityClassName() {
        return activityClassName;
    }

    /**
     * The episode screen's class name without its package.
     */
    public String getActivityName() {
        String className = (activityClassName != null) ? activityClassName : "";
        // Example: 'com.example.EpisodeActivity' gives 'EpisodeActivity'. A name without a dot is
        // returned whole, since lastIndexOf gives -1.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * The asset folder holding this playlist's ASSET tracks: the folder of an asset playlist,
     * or "" for a playlist that is not an asset.
     */
    public String getAssetFolder() {
        if (type == SourceType.ASSET && source != null) {
            int slash = source.lastIndexOf('/');
            // Example: 'podcasts/show/list.m3u' gives 'podcasts/show'. A source with no slash, or
            // with its only slash at position 0, gives ''.
            if (slash > 0) {
                return source.substring(0, slash);
            }
        }
        return "";
    }

    public int size() {
        return tracks.size();
    }

    public boolean hasTrack(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null when index names no track.
     */
    public AudioItem getItem(int index) {
        return hasTrack(index) ? tracks.get(index) : null;
    }

    /**
     * The track's address, or "" when index names no track.
     */
    public String getTrackUrl(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.getUrl() : "";
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            // Uses AudioItem.matches, so the first track matching by that rule is found, not
            // necessarily the same object.
            if (tracks.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUrl(String url) {
        if (url != null) {
            for (int i = 0; i < tracks.size(); i++) {
                // An exact, case-sensitive comparison that finds the first track with this
                // address; a null url finds nothing.
                if (url.equals(tracks.get(i).getUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * -1 when there is no current track.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentTrack(int index) {
        // -1 is excluded, so asking about no track never returns true.
        return index != -1 && index == currentIndex;
    }

    /**
     * An index that names no track clears the current track.
     */
    public void setCurrentTrack(int index) {
        currentIndex = hasTrack(index) ? index : -1;
    }

    /**
     * Moves to the next track and returns its index, or -1 when the playlist has ended (or is
     * empty), in which case the current track stays. A completed track is replayed under
     * ONE_TRACK; a manual move always leaves the track. Under SHUFFLE the next track is a random
     * other one; otherwise it is the following one, wrapping to the first only under ALL_TRACKS.
     */
    public int next(AdvanceReason reason) {
        int count = tracks.size();
        if (count == 0) {
            return -1;
        }
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && hasTrack(currentIndex)) {
            return currentIndex;
        }
        int index;
        // With one track, shuffle falls back to sequential order, since there is no other track to
        // pick.
        if (shuffleMode == ShuffleMode.SHUFFLE && count > 1) {
            if (currentIndex < 0) {
                // With no current track, any track may come first.
                index = random.nextInt(count);
            }
            else {
                // Picks among count-1 slots and shifts those at or after the current one up by
                // one. Example: with 5 tracks and current 2, nextInt(4) gives 0 to 3, and 2 and 3
                // become 3 and 4. Every other track is equally likely, and 2 never repeats.
                index = random.nextInt(count - 1);
                if (index >= currentIndex) {
                    index++;
                }
            }
        }
        else {
            index = currentIndex + 1;
            if (index >= count) {
                // Example: with 3 tracks at index 2, ALL_TRACKS gives 0; any other mode returns -1
                // and currentIndex stays 2.
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return -1;
                }
                index = 0;
            }
        }
        currentIndex = index;
        return index;
    }

    /**
     * Moves to the previous track and returns its index. Before the first track it wraps to the
     * last under ALL_TRACKS and otherwise stays on the first; -1 for an empty playlist.
     */
    public int previous() {
        int count = tracks.size();
        if (count == 0) {
            return -1;
        }
        // Also covers currentIndex -1, so previous with no current track goes to the first track,
        // or to the last under ALL_TRACKS.
        if (currentIndex <= 0) {
            currentIndex = (repeatMode == RepeatMode.ALL_TRACKS) ? count - 1 : 0;
        }
        else {
            currentIndex = currentIndex - 1;
        }
        return currentIndex;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * The same list: same id, whatever its tracks and state.
     */
    public boolean isSameList(Playlist other) {
        // Null ids count as equal, so two playlists with no id are the same list.
        return other != null && (id == null ? other.id == null : id.equals(other.id));
    }

    /**
     * The same list with the same tracks in the same order.
     */
    public boolean matches(Playlist other) {
        // Comparing sizes first lets the loop index both lists without running past either.
        if (!isSameList(other) || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).matches(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(source);
        // Enums are written as their names, or null, and read back by readEnum.
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(activityClassName);
        dest.writeString(loadMode != null ? loadMode.name() : null);
        dest.writeString(shuffleMode != null ? shuffleMode.name() : null);
        dest.writeString(repeatMode != null ? repeatMode.name() : null);
        dest.writeString(playbackState != null ? playbackState.name() : null);
        dest.writeInt(currentIndex);
        dest.writeInt(tracks.size());
        for (AudioItem item : tracks) {
            // Each track writes itself inline after the count, and the Parcel constructor reads
            // exactly count AudioItems back.
            item.writeToParcel(dest, flags);
        }
    }

    static <T extends Enum<T>> T readEnum(Class<T> enumType, String value) {
        // Enum.valueOf throws IllegalArgumentException for a name the enum does not have, so
        // renaming a constant breaks reading data written before.
        return (value != null) ? Enum.valueOf(enumType, value) : null;
    }
}
