/*
 * Runs in the background and joins two bound services: a music service in this package, reached
 * through MusicConnect, and a play service in another app, found by resolving an action and
 * reached through IPlayAidl. Once the play service connects, mCallback is registered with it, and
 * its play(ProjectItem) calls decide whether to stop the music, reload the track list or replay
 * it. Start and end broadcasts bind and unbind the play service at runtime. onCreate registers the
 * receiver and binds both services; onDestroy undoes this and clears the AppConfig action flag,
 * which onStart sets.
 */
package com.dalrafen.plus.musicplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalrafen.aidl.ICallback;
import com.dalrafen.aidl.IPlayAidl;
import com.dalrafen.aidl.ProjectItem;
import com.dalrafen.plus.musicplayer.AppConfig;
import com.dalrafen.plus.musicplayer.aidl.MusicConnect;
import com.dalrafen.plus.musicplayer.aidl.MusicDetail;
import com.dalrafen.plus.musicplayer.util.MusicPlayer;

import java.util.ArrayList;

public class BackActionService extends Service {
	public static final String tag = "BackActionService";
	public static final String ACTION = "com.dalrafen.receiver.task.music";
	public static final String EBPLAYER_START_ACTION = "com.dalrafen.Broadcast.APP_COMPLETED";
	public static final String EBPLAYER_END_ACTION = "com.dalrafen.Broadcast.APP_CLOSED";
	private AppConfig appConfig;
	private ProjectItem curItem;
	
	private BroadcastReceiver broadcastReciever;
	
	
	/**
	 * Holds the music proxy in musicService from connect until disconnect; mCallback checks it for
	 * null before every use.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			musicService = MusicConnect.Stub.asInterface(localBinder);
		}

		public void onServiceDisconnected(ComponentName packageName) {
			musicService = null;
		}
	};
	private IPlayAidl mIaidlPlayService;
	// 绑过播放服务还没解绑时为 true
	private boolean playBound;
	/**
	 * On connect, registers mCallback so the play service can push project items. On disconnect,
	 * clears the proxy and stops the music so nothing keeps playing for a project that is gone.
	 */
	private ServiceConnection miplayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			mIaidlPlayService = IPlayAidl.Stub.asInterface(localBinder);
			try {
				// A failed registration is only logged, and the proxy stays set.
				mIaidlPlayService.registerCallback(mCallback);
			} catch (RemoteException e) {
				try {
					Log.e(tag, e.getMessage());
				} catch (Exception e1) {
				}
			}
		}

		public void onServiceDisconnected(ComponentName packageName) {
			mIaidlPlayService = null;
			if (musicService != null) {
				try {
					musicService.stop();
				} catch (RemoteException e) {
				}
			}
		}
	};
	private ICallback.Stub mCallback = new ICallback.Stub() {
		public void play(ProjectItem item) throws RemoteException {
			// 音乐服务还没连上或已断开时不管这个项目；只取一次，免得中途被置空
			MusicConnect musicService = BackActionService.this.musicService;
			if (musicService == null)
				return;
			// An empty project id means no project is active, so the music stops.
			if (item.getProjectId().equals("")) {

				musicService.stop();

			} else {
				if (curItem == null)
					curItem = new ProjectItem();
				// A missing state defaults to "true" (music on), and a missing music list or url
				// to "". A non-empty videofile then forces the flag to "false".
				String musicInfo = item.getBackgroudMusicState() == null ? "true"
						: item.getBackgroudMusicState();
				String musicData = item.getBackgroudMusic() == null ? ""
						: item.getBackgroudMusic();
				String curUrl = item.getUrl() == null ? "" : item.getUrl();
				if (!item.getVideofile().equals("")) {
					musicInfo = "false";
				}
				// Does nothing when the project id and the music flag match the current item and
				// the player is playing.
				if (!(curItem.getProjectId().equals(item.getProjectId())
						&& musicInfo.equals(curItem.getBackgroudMusicState()) && musicService
						.getPlayState() == MusicPlayer.MPS_PLAYING)) {
					// Compared against the previous curItem, so this must run before curItem is
					// replaced.
					boolean isSamePro = true;

					if (!item.getProjectId().equals(curItem.getProjectId())) {
						isSamePro = false;
					}

					// Replaced here because the paths below are built from curItem's project id.
					curItem = item;
					if (!musicData.equals("")) {
						MusicUtil musicUtil = new MusicUtil();
						ArrayList<MusicDetail> mFileAllList = new ArrayList<MusicDetail>();
						// Keeps the url part before "/project". For example,
						// "/mnt/sdcard/dalrafen/project/7/index.html" becomes
						// "/mnt/sdcard/dalrafen".
						curUrl = curUrl.substring(0, curUrl.indexOf("/project"));
						// Entries are separated by "&", and each may be a file or a folder. For
						// example, "bg.mp3&loop" gives ".../project/7/bg.mp3" and
						// ".../project/7/loop", and their results are appended in that order.
						for (String mpath : musicData.split("&")) {
							String fullPath = curUrl + "/project/"+curItem.getProjectId()+"/"+ mpath;

							ArrayList<MusicDetail> musicFileList = musicUtil
									.getMusicList(fullPath);
							for (MusicDetail m : musicFileList) {
								mFileAllList.add(m);
							}
						}
						// The player's list is replaced only when the item names music; otherwise
						// the previous list stays.
						musicService.refreshMusicList(mFileAllList);
					}
					boolean videoIsPlay = !item.getVideofile().equals("");
					if (videoIsPlay)
						musicService.stop();
					else {
						// Read after any list refresh. A "false" flag stops the music only if it
						// is playing. A new project always restarts it with stop then rePlay. The
						// same project replays only when playing has stopped.
						boolean isPlay = musicService.getPlayState() == MusicPlayer.MPS_PLAYING;
						if (musicInfo.equalsIgnoreCase("false")) {
							if (isPlay) {
								musicService.stop();
							}
						} else {
							if (!isSamePro) {
								musicService.stop();
								musicService.rePlay();
							} else {
								if (!isPlay)
									musicService.rePlay();
							}
						}
					}
				}

			}
		}
	};
	private MusicConnect musicService;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients can only start this service, not bind to it.
		return null;
	}

	private void init() {
		appConfig = AppConfig.getInstance();
		appConfig.Init(this);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
		if (broadcastReciever == null) {
			broadcastReciever = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// ACTION is accepted by the filter but triggers nothing.
					if (intent.getAction().equals(ACTION)) {
					} else if (intent.getAction().equals(EBPLAYER_START_ACTION)) {
						bindPlay();
					} else if (intent.getAction().equals(EBPLAYER_END_ACTION)) {
						unbindPlay();
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION);
			intentFilter.addAction(EBPLAYER_START_ACTION);
			intentFilter.addAction(EBPLAYER_END_ACTION);
			// Registered once per onCreate and unregistered in onDestroy.
			registerReceiver(broadcastReciever, intentFilter);
		}
		// The music service binds first; play callbacks that arrive before it connects are ignored
		// because musicService is still null.
		bingMusic();
		bindPlay();
	}

	protected void bindPlay() {
		Intent mIntent = new Intent("com.dalrafen.aidl.PlayServer");
		// 播放服务在另一个应用里，找到它才绑定
		ResolveInfo server = getPackageManager().resolveService(mIntent, 0);
		if (server == null)
			return;
		// Turns the resolved implicit action into an explicit component, because recent Android
		// versions reject binding with implicit intents.
		mIntent.setClassName(server.serviceInfo.packageName, server.serviceInfo.name);
		bindService(mIntent, miplayConnection, Context.BIND_AUTO_CREATE);
		// Records the binding so that unbindPlay, whether called from the end broadcast or from
		// onDestroy, unbinds only once.
		playBound = true;
	}

	/**
	 * unbindService does not call onServiceDisconnected. The handler is therefore called by hand,
	 * to clear the proxy and stop the music.
	 * 只解绑还绑着的连接：结束广播之后再销毁，或没找到播放服务时，不再解绑。
	 */
	protected void unbindPlay() {
		// Unregisters the callback before the proxy is cleared below, while the proxy can still be
		// reached.
		try {
			if (mIaidlPlayService != null)
				mIaidlPlayService.unregisterCallback(mCallback);
		} catch (Exception e) {
			try {
				Log.e(tag, e.getMessage());
			} catch (Exception e1) {
			}
		}
		miplayConnection.onServiceDisconnected(null);
		if (playBound)
			unbindService(miplayConnection);
		playBound = false;
	}

	protected void bingMusic() {
		Intent bindIntent = new Intent(
				"com.dalrafen.musicplayer.service.musicservices");
		// Limits the action to this app's own package.
		bindIntent.setPackage(getPackageName());
		bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	protected void unbingMusic() {
		unbindService(mConnection);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver first, so a late start broadcast cannot rebind the play service
		// during teardown.
		unregisterReceiver(broadcastReciever);
		unbindPlay();
		unbingMusic();
		// Reverses the true set in onStart.
		appConfig.setAction(false);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(tag, "onStart");
		appConfig.setAction(true);
	}

}
