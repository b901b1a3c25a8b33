package com.dalrafen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.dalrafen.aidl.PlayServer;
import com.dalrafen.aidl.ProjectItem;
import com.dalrafen.plus.musicplayer.AppConfig;
import com.dalrafen.plus.musicplayer.MainActivity;
import com.dalrafen.plus.musicplayer.MusicScanThread;
import com.dalrafen.plus.musicplayer.R;
import com.dalrafen.plus.musicplayer.aidl.MusicConnect;
import com.dalrafen.plus.musicplayer.service.BackActionService;
import com.dalrafen.plus.musicplayer.service.MusicPlayerService;
import com.dalrafen.plus.musicplayer.util.MusicPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * 宿主：Robolectric 充当设备，这里只做设备那一份。启动 MainActivity，按钮按到功能开启，
 * 创建应用启动、绑定的服务并交出各自的 binder（播放服务用 stubs 里的替身），
 * 然后替身逐个播放项目列表，每个之后打印音乐服务报告的状态。
 * 用法：mvn -B -q test -Pstart [-Dcard=SD卡目录] [-Ditems=项目列表]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	// 宿主的媒体播放器把每首音乐当作 12 秒长
	static final int TRACK_MS = 12000;

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("card", "stubs/card")).toAbsolutePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication device = shadowOf(app);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		// 播放服务（替身）装在设备上，可按动作找到
		ResolveInfo server = new ResolveInfo();
		server.serviceInfo = new ServiceInfo();
		server.serviceInfo.packageName = "com.dalrafen.playserver";
		server.serviceInfo.name = PlayServer.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.dalrafen.aidl.PlayServer"), server);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Button button = activity.get().findViewById(R.id.reg_btn);
		System.out.println("按钮: " + button.getText());
		Intent started = null;
		while (started == null) {
			button.performClick();
			looper.idle();
			System.out.println("按下按钮: " + button.getText());
			started = device.getNextStartedService();
		}

		// 绑定时交出真正的 binder
		Intent musicIntent = new Intent("com.dalrafen.musicplayer.service.musicservices").setPackage(app.getPackageName());
		ServiceController<MusicPlayerService> music = Robolectric.buildService(MusicPlayerService.class, musicIntent).create();
		MusicConnect musicService = MusicConnect.Stub.asInterface(music.get().onBind(musicIntent));
		device.setComponentNameAndServiceForBindServiceForIntent(musicIntent,
				new ComponentName(app, MusicPlayerService.class), musicService.asBinder());
		Intent playIntent = new Intent("com.dalrafen.aidl.PlayServer").setClassName(server.serviceInfo.packageName, server.serviceInfo.name);
		PlayServer playServer = Robolectric.buildService(PlayServer.class, playIntent).create().get();
		device.setComponentNameAndServiceForBindServiceForIntent(playIntent,
				new ComponentName(server.serviceInfo.packageName, server.serviceInfo.name), playServer.onBind(playIntent));
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof MusicScanThread)
				thread.join();
		}
		ServiceController<BackActionService> back = Robolectric.buildService(BackActionService.class, started).create().startCommand(0, 1);
		looper.idle();

		final Intent[] state = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				state[0] = intent;
			}
		}, new IntentFilter(MusicPlayer.BROCAST_NAME));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("items", "stubs/items.txt")))) {
			String[] f = (line + ",,,,").split(",", -1);
			ProjectItem item = new ProjectItem();
			item.setProjectId(f[0]);
			item.setUrl(f[1]);
			item.setBackgroudMusic(f[2]);
			item.setBackgroudMusicState(f[3]);
			item.setVideofile(f[4]);
			playServer.play(item);
			looper.idleFor(Duration.ofSeconds(item.getStayTime()));
			musicService.sendPlayStateBrocast();
			looper.idle();
			System.out.printf("项目 %s [%s]: 状态 %d, 音乐 %s, %d/%d 毫秒%n", f[0], line, musicService.getPlayState(),
					state[0].getStringExtra("name"), musicService.getCurPosition(), musicService.getDuration());
		}

		button.performClick();
		looper.idle();
		if (device.getNextStoppedService() != null)
			back.destroy();
		music.destroy();
		System.out.println("按下按钮: " + button.getText() + ", 功能开启: " + AppConfig.getInstance().getAction());
	}
}
