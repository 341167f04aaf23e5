/*
 * Adapts a Playlist to a two-line list, and looks up each row's status per draw. With a CacheStore
 * set, the status comes from the cache entry for the track's URL. Otherwise only the playlist's
 * current track shows, as playing or paused. Replacing the playlist or cache redraws at once.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the podcast list screen: one per playlist track, its title over its status. The status
 * is the cache's (downloaded, streaming, playing, paused ...); without a cache the track the
 * playlist is playing or paused on says so.
 */
final class PodcastListAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    /**
     * May be null; getView then falls back to the playlist's own playback state.
     */
    private CacheStore cache;

    PodcastListAdapter(Context context, Playlist playlist, CacheStore cache) {
        this.context = context;
        this.playlist = playlist;
        this.cache = cache;
    }

    final void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
        notifyDataSetChanged();
    }

    final void setCacheStore(CacheStore store) {
        cache = store;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null playlist shows as an empty list.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an id names a slot, not a particular track.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Every row uses the same two-line layout, so any recycled view can be reused as is.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AudioItem track = (AudioItem) getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView status = (TextView) row.findViewById(android.R.id.text2);
        title.setText(track != null ? track.getTitle() : "");

        CacheStatus trackStatus = CacheStatus.NONE;
        if (cache != null && track != null) {
            // Cache entries are keyed by the track's URL.
            trackStatus = cache.getEntry(track.getUrl());
        }
        else if (playlist.isCurrentTrack(position)) {
            // Only Playing and Paused produce a status; any other playback state leaves NONE.
            if (playlist.getPlaybackState() == PlaybackState.Playing) {
                trackStatus = CacheStatus.PLAYING;
            }
            else if (playlist.getPlaybackState() == PlaybackState.Paused) {
                trackStatus = CacheStatus.PAUSED;
            }
        }
        // NONE, READY and STOPPED leave the status line blank.
        if (trackStatus == CacheStatus.NONE || trackStatus == CacheStatus.READY || trackStatus == CacheStatus.STOPPED) {
            status.setText("");
        }
        else {
            // The label is resolved with the context, so it follows the app's resources.
            status.setText(trackStatus.getLabel(context));
        }
        return row;
    }
}
