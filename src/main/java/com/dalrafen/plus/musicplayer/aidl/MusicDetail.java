/*
 * Carries one track's id, file name and full path through a Parcel so it can cross a binder.
 * CREATOR rebuilds an instance through the private constructor, which reads the fields back in the
 * order they were written: id, name, path.
 */
package com.dalrafen.plus.musicplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一首音乐：编号、文件名、完整路径
 */
public class MusicDetail implements Parcelable {
	public int mMusicId;
	public String mMusicName;
	public String mMusicPath;

	public MusicDetail() {

	}

	private MusicDetail(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only an int and two strings, and no special objects
		// such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序必须与 readFromParcel 一致
		dest.writeInt(mMusicId);
		dest.writeString(mMusicName);
		dest.writeString(mMusicPath);
	}

	/**
	 * Public so an existing instance can also be refilled. It reads from the parcel's current
	 * position, so that position must be where writeToParcel began.
	 */
	public void readFromParcel(Parcel source) {
		mMusicId = source.readInt();
		mMusicName = source.readString();
		mMusicPath = source.readString();
	}

	public static final Parcelable.Creator<MusicDetail> CREATOR = new Parcelable.Creator<MusicDetail>() {
		@Override
		public MusicDetail createFromParcel(Parcel source) {
			return new MusicDetail(source);
		}

		@Override
		public MusicDetail[] newArray(int size) {
			return new MusicDetail[size];
		}
	};
}
