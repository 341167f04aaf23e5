/*
 * Rebuilds SlidingPanel.SavedState from a parcel and creates typed arrays of it when the platform
 * restores saved view state.
 */
package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SlidingPanel.SavedState.
 */
final class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel in)
	{
		return new SlidingPanel.SavedState(in);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new SlidingPanel.SavedState[size];
	}
}
