/*
 * Background thread that looks in one folder under external storage for audio files, chosen by
 * file extension. It reports to the given Handler: what 2 with the list of MusicDetail entries, or
 * what 3 when no audio file is found, the folder was missing (it is then created), or storage is
 * not mounted. setFlag(true) must be called before the thread runs, or run does nothing and sends
 * no message.
 */
package com.dalrafen.plus.musicplayer;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrafen.plus.musicplayer.aidl.MusicDetail;

import java.io.File;
import java.util.ArrayList;

public class MusicScanThread extends Thread {
	private static final String TAG = "MusicScanThread";
	/**
	 * Appended to the external storage root path, so the value passed to the constructor needs a
	 * leading separator.
	 */
	private  String MUSIC_PATH = "/dalrafen/music";
	private boolean flag = false;
	private ArrayList<MusicDetail> musicList = new ArrayList<MusicDetail>();
	private Handler mHandler;
	public MusicScanThread(Handler mHandler,String path) {
		this.mHandler = mHandler;
		MUSIC_PATH=path;
	}

	@Override
	public void run() {
		// flag starts false, so without setFlag(true) no scan happens and the Handler gets
		// nothing.
		if (flag) {
			synchronized (this) {
				Log.i(TAG, "线程开始扫描");
				scanMusic();
			}
		}
		super.run();
	}
	private void scanMusic() {
		// Empties results left by any earlier call of run.
		musicList.clear();
		String status = Environment.getExternalStorageState();
		// 需要检测一下sd卡是否准备好了
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String musicPath = Environment.getExternalStorageDirectory().getPath()+ MUSIC_PATH;//扫描音乐存放地点
			File mfile = new File(musicPath);
			if (mfile.exists()) {
				File[] files = mfile.listFiles();// 获取文件夹下的文件
				MusicDetail data;
				if (files != null) {// 不是目录或无法读取时为 null
					for (int i=0;i < files.length;i++) {
						File file = files[i];
						if (checkIsMusicFile(file.getPath())) {
							data = new MusicDetail();						
							// The id is the file's index in the full listing, so ids skip numbers.
							// For [a.mp3, b.txt, c.ogg] the ids are 0 and 2.
							data.mMusicId=i;
							data.mMusicName=file.getName();
							data.mMusicPath=file.getPath();
							musicList.add(data);
						}
					}
				}
				if (musicList.size() != 0) {
					Log.e(TAG, "文件数目" + musicList.size());
					// The thread's own list object goes out as msg.obj, so the receiver shares it
					// instead of getting a copy.
					mHandler.sendMessage(Message.obtain(null, 2, musicList));					
				} else {
					Log.e(TAG, "文件数目为空");
					mHandler.sendMessage(Message.obtain(null,3));
				}
			}else{							//目录不存在	
				// The mkdirs result is only logged; message 3 is sent either way.
				boolean flag=mfile.mkdirs();				
				mHandler.sendMessage(Message.obtain(null,3));
				Log.i(TAG, "目录不存在，已创建"+flag);
			}
		}else{						//sd卡未挂载
			Log.e(TAG, "sd未挂载");
			mHandler.sendMessage(Message.obtain(null,3));
		}
	}

	/**
	 * Takes the text after the last dot, lowercased. "/x/Song.MP3" gives "mp3" and is accepted.
	 * With no dot, lastIndexOf is -1 and the whole path is compared, so it is rejected.
	 */
	private boolean checkIsMusicFile(String fName) {
		boolean isMuscicFile = false;
		String FileEnd = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		//根据后缀名进行判断，只接收以下几个音频格式的后缀，其他的不接收。
		if (FileEnd.equals("mp3")||FileEnd.equals("aac")||FileEnd.equals("flac")||FileEnd.equals("ape")||
			FileEnd.equals("wma")||FileEnd.equals("m4a")||FileEnd.equals("ogg")) {
			isMuscicFile = true;
		} else {
			isMuscicFile = false;
		}
		return isMuscicFile;
	}

	/**
	 * Must be set before start, because run checks it only once, at its start.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
