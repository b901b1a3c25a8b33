/*
 * Writes a ProjectItem and then a MusicDetail into one Parcel, rewinds, and reads both back in the
 * same order. Each type must read exactly what it wrote, or the second read would start at the
 * wrong offset. It also checks that a null video file comes back as null.
 */
package com.dalrafen.plus.musicplayer.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.dalrafen.aidl.ProjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
	@Test
	public void itemsSurviveAParcel() {
		ProjectItem item = new ProjectItem();
		item.setProjectId("7");
		item.setUrl("/project/7/index.html");
		item.setStayTime(30);
		item.setVideofile(null);
		item.setBackgroudMusicState("true");
		MusicDetail music = new MusicDetail();
		music.mMusicId = 3;
		music.mMusicName = "a.mp3";
		music.mMusicPath = "/music/a.mp3";
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		music.writeToParcel(parcel, 0);
		// Rewinds to the start; without this the reads would begin where the writes ended.
		parcel.setDataPosition(0);
		ProjectItem itemCopy = ProjectItem.CREATOR.createFromParcel(parcel);
		MusicDetail musicCopy = MusicDetail.CREATOR.createFromParcel(parcel);
		assertEquals("7", itemCopy.getProjectId());
		assertEquals("/project/7/index.html", itemCopy.getUrl());
		assertEquals(30, itemCopy.getStayTime());
		assertNull(itemCopy.getVideofile());
		assertEquals("true", itemCopy.getBackgroudMusicState());
		assertEquals(3, musicCopy.mMusicId);
		assertEquals("a.mp3", musicCopy.mMusicName);
		assertEquals("/music/a.mp3", musicCopy.mMusicPath);
	}
}
