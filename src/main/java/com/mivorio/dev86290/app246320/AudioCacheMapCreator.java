/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioCacheMap(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
