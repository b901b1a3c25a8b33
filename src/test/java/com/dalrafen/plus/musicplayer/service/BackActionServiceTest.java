/*
 * Drives BackActionService against a temporary card holding the default music folder and two
 * projects' folders, a PlayServer built in the test, and the real MusicPlayerService bound through
 * the shadow application. Each test has the play server pass a ProjectItem to the registered
 * callback and reads the music service's state (2 playing, 0 stopped) and current track. The tests
 * cover switching per project, stopping for a video or an empty project, the play server's start
 * and end broadcasts, losing the music service, and what destroy unbinds and saves.
 */
package com.dalrafen.plus.musicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalrafen.aidl.PlayServer;
import com.dalrafen.aidl.ProjectItem;
import com.dalrafen.host.AppHost;
import com.dalrafen.plus.musicplayer.AppConfig;
import com.dalrafen.plus.musicplayer.aidl.MusicConnect;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackActionServiceTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	private Application app = RuntimeEnvironment.getApplication();
	private MusicConnect music;
	private PlayServer playServer;
	private ServiceController<BackActionService> back;

	@Before
	public void setUp() throws Exception {
		// Creates the default music folder, project 1's bgm folder and project 2's "a" folder,
		// each holding one mp3.
		for (String path : new String[] { "music/d.mp3", "project/1/bgm/one.mp3", "project/2/a/x.mp3" }) {
			File file = new File(card.getRoot(), "dalrafen/" + path);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		// Every track counts as 60 s, so the few seconds these tests idle never reach a track's
		// end.
		AppHost.mount(card.getRoot().toPath(), 60000);
		playServer = Robolectric.buildService(PlayServer.class).create().get();
		music = AppHost.answerBinds(app, playServer);
		// startCommand(0, 1) delivers the start Intent, and idle(0) then runs whatever that start
		// queued on the main looper.
		back = Robolectric.buildService(BackActionService.class, new Intent(app, BackActionService.class)).create().startCommand(0, 1);
		idle(0);
	}

	private static void idle(int seconds) {
		// idleFor moves Robolectric's clock forward, and a playing track's position moves by the
		// same amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void play(String id, String music, String state, String video) throws Exception {
		ProjectItem item = new ProjectItem();
		item.setProjectId(id);
		item.setUrl("/project/" + id + "/index.html");
		item.setBackgroudMusic(music);
		item.setBackgroudMusicState(state);
		item.setVideofile(video);
		playServer.play(item);
	}

	@Test
	public void eachProjectPlaysItsOwnMusic() throws Exception {
		play("1", "bgm", "true", "");
		assertEquals(2, music.getPlayState());
		assertEquals("one.mp3", AppHost.track(music));
		idle(5);
		// 同一项目正在播放时不重来
		play("1", "bgm", "true", "");
		// A position of 5000 after 5 s shows the repeated play of the same project did not restart
		// the track.
		assertEquals(5000, music.getCurPosition());
		play("2", "a", "true", "");
		assertEquals("x.mp3", AppHost.track(music));
		assertEquals(0, music.getCurPosition());
		play("2", "a", "false", "");
		assertEquals(0, music.getPlayState());
		// 同一项目没在播放时接着播
		play("2", "a", "true", "");
		assertEquals(2, music.getPlayState());
	}

	@Test
	public void videoAndEmptyProjectStopTheMusic() throws Exception {
		play("1", "bgm", "true", "");
		// A non-empty video file stops the music even though the music state is "true".
		play("1", "bgm", "true", "movie.mp4");
		assertEquals(0, music.getPlayState());
		play("1", "bgm", "true", "");
		play("", "", "true", "");
		assertEquals(0, music.getPlayState());
	}

	@Test
	public void playServerBroadcastsUnbindAndBindIt() throws Exception {
		play("1", "bgm", "true", "");
		app.sendBroadcast(new Intent(BackActionService.EBPLAYER_END_ACTION));
		idle(0);
		assertEquals(0, music.getPlayState());
		play("1", "bgm", "true", "");
		// After the end broadcast the play server's callbacks no longer reach the music service.
		// After the start broadcast they do again.
		assertEquals(0, music.getPlayState());
		app.sendBroadcast(new Intent(BackActionService.EBPLAYER_START_ACTION));
		idle(0);
		play("1", "bgm", "true", "");
		assertEquals(2, music.getPlayState());
	}

	@Test
	public void playWithoutMusicServiceIsIgnored() throws Exception {
		// 音乐服务断开后播放服务的回调照样来
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, MusicPlayerService.class));
		play("1", "bgm", "true", "");
		assertEquals(0, music.getPlayState());
	}

	@Test
	public void destroyAfterPlayServerClosedUnbindsEachOnce() throws Exception {
		app.sendBroadcast(new Intent(BackActionService.EBPLAYER_END_ACTION));
		idle(0);
		back.destroy();
		// 设备上解绑没绑着的连接会抛异常：播放服务和音乐服务各解绑一次
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void startAndDestroySaveTheFeature() throws Exception {
		AppConfig config = AppConfig.getInstance();
		play("1", "bgm", "true", "");
		// destroy turns the feature flag off and stops the music. A fresh start command, here with
		// start id 2, turns the flag back on.
		back.destroy();
		assertFalse(config.getAction());
		assertEquals(0, music.getPlayState());
		config.setAction(false);
		back = Robolectric.buildService(BackActionService.class).create().startCommand(0, 2);
		assertTrue(config.getAction());
	}
}
