package com.dalrafen.plus.musicplayer.aidl;

import com.dalrafen.plus.musicplayer.aidl.MusicDetail;

// 音乐服务对外的接口，播放状态 2 为正在播放
interface MusicConnect {
	void refreshMusicList(in List<MusicDetail> musicFileList);
	void getFileList(out List<MusicDetail> musicFileList);
	int getCurPosition();
	int getDuration();
	boolean pause();
	boolean play(int pos);
	boolean playNext();
	boolean playPre();
	boolean rePlay();
	boolean seekTo(int rate);
	boolean stop();
	int getPlayState();
	void exit();
	void sendPlayStateBrocast();
	void setPlayMode(int mode);
	int getPlayMode();
}
