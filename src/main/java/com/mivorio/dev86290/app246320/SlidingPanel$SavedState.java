package com.mivorio.dev86290.app246320;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * View state that adds one int after the superclass state.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {

	private SlidingPanel$SavedState(Parcel source) {
		super(source);
		// Read in the same order writeToParcel writes it.
		state = source.readInt();
	}

	SlidingPanel$SavedState(Parcel in, byte paramByte) {
		// The byte argument is ignored.
		this(in);
	}

	SlidingPanel$SavedState(Parcelable superState) {
		super(superState);
	}


	int state;


	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(state);
	}

}
