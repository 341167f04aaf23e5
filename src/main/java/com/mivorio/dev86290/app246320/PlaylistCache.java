/*
 * Serialises a playlist's fields and tracks to a DataOutputStream and reads them back from a
 * private app file. taskState tracks progress: PENDING until loadFrom starts, then RUNNING, and
 * finally DONE, ERROR or CANCELLED. Strings are written as a presence flag followed by modified
 * UTF-8, so nulls round-trip. writeTo and loadFrom must list the fields in the same order and
 * types, and the leading format marker lets a load reject a file with another layout.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved to the app's private files with the time it was written. writeTo stores the
 * given playlist; loadFrom reads one back for new Playlist(cache, context). taskState may be set
 * to CANCELLED from another thread, which stops a running load and leaves the cache invalid.
 */
public final class PlaylistCache {
    /**
     * Written first and compared first on load. Changing the layout without changing this value
     * would let old files be read with the new layout.
     */
    private static final int FORMAT = 0x504c4331;

    /**
     * volatile, so a CANCELLED set on another thread is seen by the load loop's checks.
     */
    volatile TaskState taskState = TaskState.PENDING;
    long timestamp;

    String id;
    String name;
    String source;
    SourceType type;
    String title;
    String description;
    String activityClassName;
    PlaylistLoadMode loadMode;
    ShuffleMode shuffleMode;
    RepeatMode repeatMode;
    int currentIndex = -1;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public PlaylistCache() {
    }

    /**
     * Playback state is not copied, and the track list holds the same AudioItem objects as the
     * playlist.
     */
    public PlaylistCache(Playlist playlist) {
        id = playlist.id;
        name = playlist.name;
        source = playlist.source;
        type = playlist.type;
        title = playlist.title;
        description = playlist.description;
        activityClassName = playlist.activityClassName;
        loadMode = playlist.loadMode;
        shuffleMode = playlist.shuffleMode;
        repeatMode = playlist.repeatMode;
        currentIndex = playlist.currentIndex;
        tracks.addAll(playlist.tracks);
    }

    /**
     * A cancelled load leaves only part of the playlist, so its contents must not be used.
     */
    public boolean isInvalid() {
        // Only a cancel marks the cache invalid; an ERROR or PENDING cache is not reported invalid
        // here.
        return taskState == TaskState.CANCELLED;
    }

    /**
     * Stamps the cache with the current time and writes it. The caller closes the stream.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        // Updating the timestamp field before writing leaves the object holding the time of its
        // last save.
        timestamp = System.currentTimeMillis();
        out.writeInt(FORMAT);
        out.writeLong(timestamp);
        writeString(out, id);
        writeString(out, name);
        writeString(out, source);
        writeString(out, type != null ? type.name() : null);
        writeString(out, title);
        writeString(out, description);
        writeString(out, activityClassName);
        writeString(out, loadMode != null ? loadMode.name() : null);
        writeString(out, shuffleMode != null ? shuffleMode.name() : null);
        writeString(out, repeatMode != null ? repeatMode.name() : null);
        out.writeInt(currentIndex);
        out.writeInt(tracks.size());
        for (AudioItem item : tracks) {
            writeString(out, item.title);
            writeString(out, item.artist);
            writeString(out, item.album);
            writeString(out, item.sourceType != null ? item.sourceType.name() : null);
            writeString(out, item.url);
            writeString(out, item.artworkUrl);
            writeString(out, item.genre);
            // Duration is a plain int with no presence flag; every other track field may be null.
            out.writeInt(item.duration);
            writeString(out, item.description);
            writeString(out, item.date);
        }
    }

    /**
     * Reads the file saved under filename in the app's files. A missing file throws
     * FileNotFoundException and an unreadable one IOException, both leaving ERROR; a file in
     * another format leaves ERROR without throwing. A cancel stops reading at the next track.
     */
    public void loadFrom(Context context, String filename) throws IOException {
        // A load cancelled before it starts reads nothing and keeps CANCELLED.
        if (taskState == TaskState.CANCELLED) {
            return;
        }
        taskState = TaskState.RUNNING;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
            if (in.readInt() != FORMAT) {
                taskState = TaskState.ERROR;
                return;
            }
            // Fields are assigned as they are read, so a failure partway leaves a mix of old and
            // new values.
            timestamp = in.readLong();
            id = readString(in);
            name = readString(in);
            source = readString(in);
            type = Playlist.readEnum(SourceType.class, readString(in));
            title = readString(in);
            description = readString(in);
            activityClassName = readString(in);
            loadMode = Playlist.readEnum(PlaylistLoadMode.class, readString(in));
            shuffleMode = Playlist.readEnum(ShuffleMode.class, readString(in));
            repeatMode = Playlist.readEnum(RepeatMode.class, readString(in));
            currentIndex = in.readInt();
            int count = in.readInt();
            // Tracks are cleared only after the header has been read, so a wrong format keeps the
            // previous tracks.
            tracks.clear();
            for (int i = 0; i < count; i++) {
                // Checked once per track, so a cancel takes effect before the next track is read,
                // leaving a partial list and the CANCELLED state.
                if (taskState == TaskState.CANCELLED) {
                    return;
                }
                String itemTitle = readString(in);
                String itemArtist = readString(in);
                String itemAlbum = readString(in);
                SourceType itemType = Playlist.readEnum(SourceType.class, readString(in));
                String itemUrl = readString(in);
                String itemArtworkUrl = readString(in);
                String itemGenre = readString(in);
                int itemDuration = in.readInt();
                String itemDescription = readString(in);
                String itemDate = readString(in);
                tracks.add(new AudioItem(itemTitle, itemArtist, itemAlbum, itemType, itemUrl,
                        itemArtworkUrl, itemGenre, itemDuration, itemDescription, itemDate));
            }
            // Only RUNNING becomes DONE, so a cancel arriving after the last track still leaves
            // the cache invalid.
            if (taskState == TaskState.RUNNING) {
                taskState = TaskState.DONE;
            }
        }
        catch (IOException e) {
            // A cancel followed by a read error ends as ERROR, replacing CANCELLED.
            taskState = TaskState.ERROR;
            throw e;
        }
        finally {
            if (in != null) {
                // Closing here covers the early returns for a wrong format or a cancel, as well as
                // exceptions.
                in.close();
            }
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
            out.writeUTF(value);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
