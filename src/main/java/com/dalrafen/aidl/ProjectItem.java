/*
 * Holds one item's text fields and a single int so it can be passed between processes as an
 * Android Parcel. writeToParcel and readFromParcel handle the fields in the same fixed order, and
 * CREATOR rebuilds an instance through the private constructor, which just calls readFromParcel.
 * Every field starts as an empty string except the stay time (15) and the music state, which is
 * the text "false" rather than a boolean.
 */
package com.dalrafen.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectItem implements Parcelable {
	private String fProjectName = "";
	private String fProjectId = "";
	private String fBackgroudMusic = "";
	private String fTaskType = "";
	private String fUrl = "";
	private int fStayTime = 15;
	private String fItemName = "";
	private String fHtml = "";
	private String fvideofile = "";
	private String jsonData = "";
	/**
	 * Kept as a String, so callers compare text, not a boolean; the default is "false".
	 */
	private String fBackgroudMusicState = "false";

	public ProjectItem() {

	}

	/**
	 * Reached only from CREATOR; every field comes from the parcel, so the defaults above do not
	 * apply here.
	 */
	private ProjectItem(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel exactly: the int is fifth, so moving or adding one
		// write shifts every later read onto the wrong field.
		dest.writeString(fProjectName);
		dest.writeString(fProjectId);
		dest.writeString(fBackgroudMusic);
		dest.writeString(fTaskType);
		dest.writeString(fUrl);
		dest.writeInt(fStayTime);
		dest.writeString(fItemName);
		dest.writeString(fHtml);
		dest.writeString(fvideofile);
		dest.writeString(jsonData);
		dest.writeString(fBackgroudMusicState);

	}

	/**
	 * Public so an existing instance can be refilled in place. A null written by writeString comes
	 * back as null, so fields can be null even though they start as "".
	 */
	public void readFromParcel(Parcel source) {
		fProjectName = source.readString();
		fProjectId = source.readString();
		fBackgroudMusic = source.readString();
		fTaskType = source.readString();
		fUrl = source.readString();
		fStayTime = source.readInt();
		fItemName = source.readString();
		fHtml = source.readString();
		fvideofile = source.readString();
		jsonData = source.readString();
		fBackgroudMusicState = source.readString();

	}

	/**
	 * Required by Parcelable; newArray returns an array of nulls for the framework to fill.
	 */
	public static final Parcelable.Creator<ProjectItem> CREATOR = new Parcelable.Creator<ProjectItem>() {
		@Override
		public ProjectItem createFromParcel(Parcel source) {
			return new ProjectItem(source);
		}

		@Override
		public ProjectItem[] newArray(int size) {
			return new ProjectItem[size];
		}
	};

	public String getProjectName() {
		return fProjectName;
	}

	public void setProjectName(String val) {
		fProjectName = val;
	}

	public String getProjectId() {
		return fProjectId;
	}

	public void setProjectId(String val) {
		fProjectId = val;
	}

	public String getBackgroudMusic() {
		return fBackgroudMusic;
	}

	public void setBackgroudMusic(String val) {
		fBackgroudMusic = val;
	}

	public String getTaskType() {
		return fTaskType;
	}

	public void setTaskType(String value) {
		fTaskType = value;
	}

	public String getUrl() {
		return fUrl;
	}

	public void setUrl(String value) {
		fUrl = value;
	}

	public int getStayTime() {
		return fStayTime;
	}

	public void setStayTime(int value) {
		fStayTime = value;
	}

	public String getItemName() {
		return fItemName;
	}

	public void setItemName(String value) {
		fItemName = value;
	}

	public String getHtml() {
		return fHtml;
	}

	public void setHtml(String val) {
		fHtml = val;
	}

	public String getVideofile() {
		return fvideofile;
	}

	public void setVideofile(String val) {
		fvideofile = val;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String val) {
		jsonData = val;
	}

	
	public String getBackgroudMusicState() {
		return fBackgroudMusicState;
	}

	public void setBackgroudMusicState(String val) {
		fBackgroudMusicState = val;
	}

}
