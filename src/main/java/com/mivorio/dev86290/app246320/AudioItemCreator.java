/*
 * Parcelable creator that reconstructs AudioItem instances from a Parcel and allocates AudioItem
 * arrays of the given size.
 */
package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
