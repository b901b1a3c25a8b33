/*
 * Plays a list of tracks through one MediaPlayer and keeps its own record of the current index,
 * the stop, pause or playing state, and the loop mode. play(pos) is the single path that loads and
 * starts a track, and replay, playNext, playPre and the completion callback all end in it. The
 * kept state decides which MediaPlayer calls are made: position and duration read 0 while stopped,
 * pause works only while playing, and seeking is refused when stopped. sendPlayStateBrocast sends
 * that state out as a broadcast.
 */
package com.dalrafen.plus.musicplayer.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.dalrafen.plus.musicplayer.aidl.MusicDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放音乐列表，MusicPlayerService 的每个接口都交给它
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "MusicPlayer";
	// 播放状态广播，附带 state、name、position、duration
	public static final String BROCAST_NAME = "com.dalrafen.musicplayer.brocast";
	// 播放状态
	public static final int MPS_STOP = 0;
	public static final int MPS_PAUSE = 1;
	public static final int MPS_PLAYING = 2;
	// 播放模式：列表循环，单曲循环
	public static final int MODE_LIST_LOOP = 0;
	public static final int MODE_SINGLE_LOOP = 1;

	/**
	 * Used only to send the play-state broadcast.
	 */
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private List<MusicDetail> mMusicList = new ArrayList<MusicDetail>();
	/**
	 * Index into mMusicList. play only sets it to a valid index, and refreshMusicList and stop set
	 * it back to 0.
	 */
	private int mCurPos = 0;
	/**
	 * The getters and guards read this field, not MediaPlayer, so it must be updated on every
	 * transition.
	 */
	private int mPlayState = MPS_STOP;
	private int mPlayMode = MODE_LIST_LOOP;

	public MusicPlayer(Context context) {
		mContext = context;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 换成新的列表，回到第一首
	 */
	public void refreshMusicList(List<MusicDetail> musicFileList) {
		// Copies the list, so later changes to the caller's list do not reach playback. The play
		// state is not touched here.
		mMusicList = new ArrayList<MusicDetail>(musicFileList);
		mCurPos = 0;
	}

	/**
	 * 从头播放第 pos 首，超出列表或文件打不开时返回 false
	 */
	public boolean play(int pos) {
		if (pos < 0 || pos >= mMusicList.size()) {
			return false;
		}
		mCurPos = pos;
		try {
			// reset puts the MediaPlayer back into its idle state, the only state in which
			// setDataSource is allowed, whatever state it was in before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mMusicList.get(pos).mMusicPath);
			// prepare is synchronous, so start can follow directly once no exception has been
			// thrown.
			mMediaPlayer.prepare();
		} catch (Exception e) {
			Log.e(TAG, "无法播放 " + mMusicList.get(pos).mMusicPath);
			// mCurPos stays at the failed index, so a later replay tries the same track again.
			mPlayState = MPS_STOP;
			return false;
		}
		mMediaPlayer.start();
		mPlayState = MPS_PLAYING;
		return true;
	}

	public boolean pause() {
		if (mPlayState != MPS_PLAYING) {
			return false;
		}
		mMediaPlayer.pause();
		mPlayState = MPS_PAUSE;
		return true;
	}

	/**
	 * 暂停时继续播放，否则从头播放当前这首
	 */
	public boolean replay() {
		if (mPlayState == MPS_PAUSE) {
			mMediaPlayer.start();
			mPlayState = MPS_PLAYING;
			return true;
		}
		return play(mCurPos);
	}

	/**
	 * 停止并回到第一首，下次 replay 从列表开头播放
	 */
	public boolean stop() {
		mMediaPlayer.reset();
		mCurPos = 0;
		mPlayState = MPS_STOP;
		return true;
	}

	public boolean playNext() {
		if (mMusicList.isEmpty()) {
			return false;
		}
		// Wraps to the first track, e.g. at index 2 of 3, (2+1)%3 = 0.
		return play((mCurPos + 1) % mMusicList.size());
	}

	public boolean playPre() {
		if (mMusicList.isEmpty()) {
			return false;
		}
		// Adding the size first keeps the value non-negative, e.g. at index 0 of 3, (0+3-1)%3 = 2.
		return play((mCurPos + mMusicList.size() - 1) % mMusicList.size());
	}

	/**
	 * 跳到当前这首的 rate%
	 */
	public boolean seekTo(int rate) {
		if (mPlayState == MPS_STOP) {
			return false;
		}
		// Multiplies before dividing so precision is kept, e.g. rate 50 on a 10000 ms track gives
		// 10000*50/100 = 5000 ms.
		mMediaPlayer.seekTo(getDuration() * rate / 100);
		return true;
	}

	public int getCurPosition() {
		return mPlayState == MPS_STOP ? 0 : mMediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mPlayState == MPS_STOP ? 0 : mMediaPlayer.getDuration();
	}

	public int getPlayState() {
		return mPlayState;
	}

	public void setPlayMode(int mode) {
		mPlayMode = mode;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public void sendPlayStateBrocast() {
		Intent intent = new Intent(BROCAST_NAME);
		intent.putExtra("state", mPlayState);
		// An empty list sends an empty name instead of indexing into the list.
		intent.putExtra("name", mMusicList.isEmpty() ? "" : mMusicList.get(mCurPos).mMusicName);
		intent.putExtra("position", getCurPosition());
		intent.putExtra("duration", getDuration());
		mContext.sendBroadcast(intent);
	}

	public void exit() {
		// A released MediaPlayer cannot be used again and nothing here creates a new one, so exit
		// must be the last call on this instance.
		mMediaPlayer.release();
		mPlayState = MPS_STOP;
	}

	// 一首播完：单曲循环重播这首，列表循环播下一首
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Single loop plays the same index again from the start through play. Otherwise playNext
		// wraps from the last track back to the first.
		if (mPlayMode == MODE_SINGLE_LOOP) {
			play(mCurPos);
		} else {
			playNext();
		}
	}
}
