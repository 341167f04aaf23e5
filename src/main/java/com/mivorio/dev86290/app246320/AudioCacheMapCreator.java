package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // The extra byte only selects the parcel-reading constructor.
        byte b0 = 0;
        return new AudioCacheMap(source, b0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
