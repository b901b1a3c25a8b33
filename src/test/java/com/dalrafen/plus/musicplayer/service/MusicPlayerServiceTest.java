/*
 * Tests MusicPlayerService through the MusicConnect interface returned by onBind, with every track
 * reported as 10 s long. start() builds the service, waits for its scan thread and runs the main
 * looper. list() then replaces the scanned list with paths under /music. Timing checks rely on
 * idleFor moving Robolectric's clock, which moves the playing track's position.
 */
package com.dalrafen.plus.musicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrafen.host.AppHost;
import com.dalrafen.plus.musicplayer.aidl.MusicConnect;
import com.dalrafen.plus.musicplayer.aidl.MusicDetail;
import com.dalrafen.plus.musicplayer.util.MusicPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	private Context app = RuntimeEnvironment.getApplication();
	private MusicConnect music;

	@Before
	public void setUp() throws Exception {
		// 10000 ms per track, so idle(10) reaches exactly the end of a track.
		AppHost.mount(card.getRoot().toPath(), 10000);
	}

	private void start() throws Exception {
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		// Joining and idling here lets the scan result be handled now, not during a later idle
		// after list() has set the test's own tracks.
		service.mMusicScanThread.join();
		idle(0);
		music = MusicConnect.Stub.asInterface(service.onBind(new Intent()));
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void list(String... names) throws Exception {
		List<MusicDetail> list = new ArrayList<MusicDetail>();
		for (String name : names) {
			MusicDetail m = new MusicDetail();
			m.mMusicName = name;
			// The media info provider set by mount answers for any path, so these files need not
			// exist.
			m.mMusicPath = "/music/" + name;
			list.add(m);
		}
		music.refreshMusicList(list);
	}

	@Test
	public void scansDefaultFolderOnCreate() throws Exception {
		File folder = new File(card.getRoot(), "dalrafen/music");
		folder.mkdirs();
		new File(folder, "d.mp3").createNewFile();
		start();
		assertTrue(music.rePlay());
		assertEquals("d.mp3", AppHost.track(music));
	}

	@Test
	public void emptyDefaultFolderSaysNoMusic() throws Exception {
		start();
		// An empty default folder shows a toast and leaves nothing for rePlay to play.
		assertEquals("没有音乐", ShadowToast.getTextOfLatestToast());
		assertFalse(music.rePlay());
	}

	@Test
	public void playPauseStopAndReplay() throws Exception {
		start();
		list("a.mp3", "b.mp3", "c.mp3");
		assertTrue(music.play(1));
		assertEquals(2, music.getPlayState());
		idle(3);
		assertTrue(music.pause());
		assertEquals(MusicPlayer.MPS_PAUSE, music.getPlayState());
		idle(3);
		assertTrue(music.rePlay());
		// The track was paused for the second 3 s, so its position is still 3000, not 6000.
		assertEquals(3000, music.getCurPosition());
		assertEquals(10000, music.getDuration());
		assertTrue(music.stop());
		assertEquals(MusicPlayer.MPS_STOP, music.getPlayState());
		// While stopped, getDuration reports 0 instead of asking MediaPlayer.
		assertEquals(0, music.getDuration());
		// 停止后回到第一首，重播从列表开头开始
		assertTrue(music.rePlay());
		assertEquals("a.mp3", AppHost.track(music));
		assertEquals(0, music.getCurPosition());
	}

	@Test
	public void nextPreviousAndSeek() throws Exception {
		start();
		list("a.mp3", "b.mp3", "c.mp3");
		music.play(2);
		// From index 2 of 3, next wraps to a.mp3, and previous from a.mp3 wraps back to c.mp3.
		assertTrue(music.playNext());
		assertEquals("a.mp3", AppHost.track(music));
		assertTrue(music.playPre());
		assertEquals("c.mp3", AppHost.track(music));
		assertTrue(music.seekTo(50));
		idle(0);
		// seekTo(50) on a 10000 ms track gives 10000*50/100 = 5000.
		assertEquals(5000, music.getCurPosition());
		// The earliest recorded broadcast, sent while c.mp3's neighbour a.mp3 was playing, carries
		// state 2 and the full duration.
		Intent state = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(MusicPlayer.BROCAST_NAME, state.getAction());
		assertEquals(2, state.getIntExtra("state", -1));
		assertEquals(10000, state.getIntExtra("duration", -1));
	}

	@Test
	public void refusesTracksItCannotPlay() throws Exception {
		start();
		list("a.mp3", "bad.mp3");
		// Index 2 of a two-track list and index -1 are both out of range, so both are refused
		// before MediaPlayer is touched.
		assertFalse(music.play(2));
		assertFalse(music.play(-1));
		// The registered IOException makes loading bad.mp3 throw, so play returns false and the
		// state falls back to stop.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/bad.mp3"), new IOException());
		assertFalse(music.play(1));
		assertEquals(MusicPlayer.MPS_STOP, music.getPlayState());
	}

	@Test
	public void trackEndFollowsPlayMode() throws Exception {
		start();
		list("a.mp3", "b.mp3");
		music.play(1);
		idle(10);
		// b.mp3 ends after 10 s, and list loop wraps to a.mp3.
		assertEquals("a.mp3", AppHost.track(music));
		music.setPlayMode(MusicPlayer.MODE_SINGLE_LOOP);
		assertEquals(MusicPlayer.MODE_SINGLE_LOOP, music.getPlayMode());
		// a.mp3 ends at 10 s and single loop restarts it, so 2 s later its position is 2000.
		idle(12);
		assertEquals("a.mp3", AppHost.track(music));
		assertEquals(2000, music.getCurPosition());
	}

	@Test
	public void isWorkedFindsRunningMusicService() {
		ArrayList<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName(app, BackActionService.class);
		running.add(other);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With only BackActionService running isWorked is false. Once MusicPlayerService is in the
		// list it is true.
		shadowOf(manager).setServices(running);
		assertFalse(MusicPlayerService.isWorked(app));
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MusicPlayerService.class);
		running.add(info);
		shadowOf(manager).setServices(running);
		assertTrue(MusicPlayerService.isWorked(app));
	}
}
