package com.dalrafen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	/**
	 * card 当作已挂载的 SD 卡，宿主的媒体播放器把每首音乐当作 trackMs 毫秒
	 */
	public static void mount(Path card, int trackMs) {
		ShadowEnvironment.setExternalStorageDirectory(card.toAbsolutePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source counts as trackMs long here, whatever the file holds; a real
		// MediaPlayer takes the duration from the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(trackMs, 0));
	}

	/**
	 * 播放服务装在设备上；应用绑定两个服务时交出它们真正的 binder。音乐服务扫描完默认目录才返回。
	 */
	public static MusicConnect answerBinds(Application app, PlayServer playServer) throws InterruptedException {
		ComponentName server = new ComponentName("com.dalrafen.playserver", PlayServer.class.getName());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = server.getPackageName();
		info.serviceInfo.name = server.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.dalrafen.aidl.PlayServer"), info);
		Intent playIntent = new Intent("com.dalrafen.aidl.PlayServer").setComponent(server);
		// The bind is answered directly with the local PlayServer's binder; on a device the system
		// would connect to the service in the installed package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playIntent, server, playServer.onBind(playIntent));

		Intent musicIntent = new Intent("com.dalrafen.musicplayer.service.musicservices").setPackage(app.getPackageName());
		IBinder music = Robolectric.buildService(MusicPlayerService.class, musicIntent).create().get().onBind(musicIntent);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof MusicScanThread)
				thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// On a device the system would create the music service when the app binds. Here it is
		// created beforehand and its scan has finished.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(musicIntent, new ComponentName(app, MusicPlayerService.class), music);
		return MusicConnect.Stub.asInterface(music);
	}

	/**
	 * 音乐服务报告的当前这首，取自它的播放状态广播
	 */
	public static String track(MusicConnect music) throws RemoteException {
		music.sendPlayStateBrocast();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getStringExtra("name");
	}

	@Test
	public void run() throws Exception {
		mount(Paths.get(System.getProperty("card", "stubs/card")), 12000);
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication device = shadowOf(app);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Button button = Robolectric.buildActivity(MainActivity.class, launch).setup().get().findViewById(R.id.reg_btn);
		System.out.println("按钮: " + button.getText());
		Intent started = null;
		while (started == null) {
			button.performClick();
			looper.idle();
			System.out.println("按下按钮: " + button.getText());
			started = device.getNextStartedService();
		}

		PlayServer playServer = Robolectric.buildService(PlayServer.class).create().get();
		MusicConnect music = answerBinds(app, playServer);
		ServiceController<BackActionService> back = Robolectric.buildService(BackActionService.class, started).create().startCommand(0, 1);
		looper.idle();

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
			System.out.printf("项目 %s [%s]: 状态 %d, 音乐 %s, %d/%d 毫秒%n", f[0], line, music.getPlayState(),
					track(music), music.getCurPosition(), music.getDuration());
		}

		button.performClick();
		looper.idle();
		if (device.getNextStoppedService() != null)
			back.destroy();
		System.out.println("按下按钮: " + button.getText() + ", 功能开启: " + AppConfig.getInstance().getAction());
	}
}
