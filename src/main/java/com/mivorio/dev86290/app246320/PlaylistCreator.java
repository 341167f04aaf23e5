/*
 * Rebuilds a Playlist from a Parcel and makes typed Playlist arrays, so playlists can be passed in
 * intents and bundles.
 */
package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new Playlist(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
