/*
 * Turns either a bundled asset file or caller-supplied arrays into a Playlist, guarded by a small
 * state machine. build picks the route, then copies the load, shuffle and repeat modes and the
 * episode activity onto the result, so both routes end with the same settings. The state goes from
 * PENDING to RUNNING, then to DONE on success or ERROR when the route returns null. CANCELLED can
 * be set at any moment, and build never resets it. A cancelled expander therefore always yields
 * null, even if its work finished.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist in one of two ways:
 * <ul>
 * <li>new PlaylistExpander(context).setAssetPath(path)...build() reads the playlist file bundled
 * in the app's assets through M3uPlaylistSource;</li>
 * <li>new PlaylistExpander(id, name).withSource(...)...withArrays(files, titles, descriptions,
 * types).build() builds it from parallel string arrays, one track per entry of files. types holds
 * SourceType names (ASSET, URI, LIVE_STREAM, FILE); ASSET and FILE entries are kept as given and
 * remote ones are resolved against the source with NetworkUtils.resolveUrl.</li>
 * </ul>
 * build returns null when the playlist cannot be read or the expander was cancelled. cancel may
 * be called from another thread while build runs.
 */
public final class PlaylistExpander {
    /**
     * Volatile so that a cancel from another thread is seen by build's checks and by the per-track
     * loop in buildFromArrays.
     */
    private volatile TaskState state = TaskState.PENDING;

    private Context context;
    private String assetPath;
    /**
     * These defaults are written onto every built playlist, whether or not the setters were
     * called.
     */
    private PlaylistLoadMode loadMode = PlaylistLoadMode.MANUAL;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String episodeActivity;

    /**
     * Identity, source and per-track arrays are read only by buildFromArrays, and are ignored
     * whenever assetPath is set.
     */
    private String id;
    private String name;
    private String source;
    private String title;
    private String description;
    private SourceType type;
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] types;

    public PlaylistExpander(Context context) {
        this.context = context;
    }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistExpander setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Path of the playlist file inside the assets, e.g. "Folder/playlist". Its folder is where
     * the playlist's ASSET tracks are.
     */
    public PlaylistExpander setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * Full class name of the episode screen for this playlist's tracks.
     */
    public PlaylistExpander setEpisodeActivity(String className) {
        this.episodeActivity = className;
        return this;
    }

    public PlaylistExpander withSource(String source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander withTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander withType(SourceType type) {
        this.type = type;
        return this;
    }

    public PlaylistExpander withEpisodeActivity(String className) {
        return setEpisodeActivity(className);
    }

    public PlaylistExpander withArrays(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public Playlist build() {
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        // A non-null assetPath always wins, even if arrays were also supplied.
        Playlist playlist = (assetPath != null) ? buildFromAsset() : buildFromArrays();
        // A cancel that arrived during the read discards the result, and the state stays CANCELLED
        // rather than becoming ERROR.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        if (playlist == null) {
            state = TaskState.ERROR;
            return null;
        }
        // A null episodeActivity is copied too, overwriting whatever the parsed playlist held.
        playlist.activityClassName = episodeActivity;
        playlist.loadMode = loadMode;
        playlist.shuffleMode = shuffleMode;
        playlist.repeatMode = repeatMode;
        state = TaskState.DONE;
        return playlist;
    }

    private Playlist buildFromAsset() {
        // Without a context the assets cannot be opened, so build records ERROR.
        if (context == null) {
            return null;
        }
        byte[] data;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // The whole file is buffered in 4096-byte chunks because the parser is given both a
            // stream over the bytes and the same bytes decoded as UTF-8 text.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            data = bytes.toByteArray();
        }
        catch (IOException e) {
            // Any read failure becomes a null playlist, and build then reports ERROR.
            e.printStackTrace();
            return null;
        }
        finally {
            // Closing happens on every path, and a failed close is only logged, so data already
            // read is still used.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Keeps the last path segment, for example "Folder/playlist" gives "playlist"; a path with
        // no slash gives lastIndexOf -1 plus 1 = 0, so the whole path.
        String fileName = assetPath.substring(assetPath.lastIndexOf('/') + 1);
        PlaylistSource playlistSource = new M3uPlaylistSource();
        ParsedPlaylist parsed = playlistSource.parse(new ByteArrayInputStream(data), new String(data, StandardCharsets.UTF_8),
                assetPath, fileName, SourceType.ASSET, null);
        // A parse that did not reach completion is treated the same as a failed read.
        if (parsed == null || !parsed.complete) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (Object track : parsed.tracks) {
            // Every parsed track must be an AudioItem, or this cast throws ClassCastException out
            // of build.
            items.add((AudioItem) track);
        }
        // The asset path serves as both id and source, and the file name as the playlist name.
        return new Playlist(assetPath, fileName, assetPath, SourceType.ASSET, parsed.info.title, parsed.info.description, items);
    }

    private Playlist buildFromArrays() {
        // Missing files means ERROR, while an empty array yields a playlist with no tracks.
        if (files == null) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < files.length; i++) {
            // Checked before each track so a long list stops soon after cancel.
            if (state == TaskState.CANCELLED) {
                return null;
            }
            String file = files[i];
            // When types is missing or shorter than files, the track defaults to URI. A name that
            // is not a SourceType makes valueOf throw IllegalArgumentException, which build does
            // not catch.
            SourceType trackType = (types != null && i < types.length) ? SourceType.valueOf(types[i].trim()) : SourceType.URI;
            // Only remote types are resolved, and only when a source was given; ASSET and FILE
            // paths, or any path without a source, stay as given.
            String url = (trackType.isRemote() && source != null) ? NetworkUtils.resolveUrl(file, source) : file;
            String trackTitle = (titles != null && i < titles.length) ? titles[i] : "";
            // An empty or missing title falls back to the file's last path segment, for example
            // "shows/ep1.mp3" gives "ep1.mp3".
            if (trackTitle.length() == 0) {
                trackTitle = file.substring(file.lastIndexOf('/') + 1);
            }
            String trackDescription = (descriptions != null && i < descriptions.length) ? descriptions[i] : "";
            // Only title, type, url and description come from the arrays; the other AudioItem
            // fields are empty strings and 0.
            items.add(new AudioItem(trackTitle, "", "", trackType, url, "", "", 0, trackDescription, ""));
        }
        // Playlist-level fields come from the with... setters, and any left unset pass through as
        // null.
        return new Playlist(id, name, source, type, title, description, items);
    }
}
