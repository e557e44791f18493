/*
 * Implements Parcelable for a type with no state: writeToParcel writes nothing, and CREATOR
 * returns a fresh instance without reading from the parcel.
 */
package com.mivorio.dev883054.app1034686;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

	private AudioItem() {
		super();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	}

	public static final Creator<AudioItem> CREATOR
			= new Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem();
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
