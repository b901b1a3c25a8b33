/*
 * Hosts a MusicPlayer and exposes it to clients through the MusicConnect binder, each of whose
 * methods forwards to that player. onCreate builds the player and starts a MusicScanThread over
 * "/dalrafen/music", whose handler loads the scanned list into the player or shows a toast when
 * nothing is found. onDestroy calls exit on the player. The static isWorked lets other code check
 * whether this service is running.
 */
package com.dalrafen.plus.musicplayer.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.dalrafen.plus.musicplayer.MusicScanThread;
import com.dalrafen.plus.musicplayer.aidl.MusicConnect;
import com.dalrafen.plus.musicplayer.aidl.MusicDetail;
import com.dalrafen.plus.musicplayer.util.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MusicPlayerService extends Service {
    private static final String TAG = "MusicPlayerService";
    MusicScanThread mMusicScanThread;
    private MusicPlayer m_mMusicPlayer;
    /**
     * Last list delivered by the scan thread; the handler replaces it.
     */
    private ArrayList<MusicDetail> musicList = new ArrayList<MusicDetail>();
    /**
     * Set to true once a scan list has arrived, and reset in onDestroy.
     */
    private boolean musicFlag = false;

    /**
     * m_mMusicPlayer is created in onCreate, which Android runs before onBind, so these calls
     * always find a player.
     */
    private MusicConnect.Stub mBinder = new MusicConnect.Stub() {

        @Override
        public void refreshMusicList(List<MusicDetail> musicFileList) throws RemoteException {
            // The scan thread and clients both feed the same player, so whichever list arrives
            // last is the one that plays.
            m_mMusicPlayer.refreshMusicList(musicFileList);
        }

        @Override
        public void getFileList(List<MusicDetail> musicFileList) throws RemoteException {
            Log.d(TAG, "Service is running.");
        }

        @Override
        public int getCurPosition() throws RemoteException {
            return m_mMusicPlayer.getCurPosition();
        }

        @Override
        public int getDuration() throws RemoteException {
            return m_mMusicPlayer.getDuration();
        }

        @Override
        public boolean pause() throws RemoteException {
            return m_mMusicPlayer.pause();
        }

        @Override
        public boolean play(int pos) throws RemoteException {
            Log.i(TAG, "play pos = " + pos);
            return m_mMusicPlayer.play(pos);
        }

        @Override
        public boolean playNext() throws RemoteException {
            return m_mMusicPlayer.playNext();
        }

        @Override
        public boolean playPre() throws RemoteException {
            return m_mMusicPlayer.playPre();
        }

        @Override
        public boolean rePlay() throws RemoteException {
            return m_mMusicPlayer.replay();
        }

        @Override
        public boolean seekTo(int rate) throws RemoteException {
            return m_mMusicPlayer.seekTo(rate);
        }

        @Override
        public boolean stop() throws RemoteException {
            return m_mMusicPlayer.stop();
        }

        @Override
        public int getPlayState() throws RemoteException {
            return m_mMusicPlayer.getPlayState();
        }

        @Override
        public void exit() throws RemoteException {
            m_mMusicPlayer.exit();
        }

        @Override
        public void sendPlayStateBrocast() throws RemoteException {

            m_mMusicPlayer.sendPlayStateBrocast();
        }

        @Override
        public void setPlayMode(int mode) throws RemoteException {
            m_mMusicPlayer.setPlayMode(mode);
        }

        @Override
        public int getPlayMode() throws RemoteException {
            return m_mMusicPlayer.getPlayMode();
        }


    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind intent gets the same binder.
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        m_mMusicPlayer = new MusicPlayer(MusicPlayerService.this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Music");
        intentFilter.addAction("actionname");
        intentFilter.addAction("MusicStart");
        intentFilter.addAction("MusicStop");
        intentFilter.addAction("MusicControl");

        // 扫描默认音乐目录：2 带回列表，3 表示没有音乐
        mMusicScanThread = new MusicScanThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    // Expects msg.obj to be an ArrayList of MusicDetail for message 2.
                    musicList = (ArrayList<MusicDetail>) msg.obj;
                    m_mMusicPlayer.refreshMusicList(musicList);
                    musicFlag = true;
                } else if (msg.what == 3) {
                    showToast("没有音乐");
                }
            }
        }, "/dalrafen/music");
        mMusicScanThread.setFlag(true);
        mMusicScanThread.start();
    }




    private void sendRequest(String state, JSONObject data) {
    }

    private void showToast(String content) {
        // Uses the application context, which lives as long as the process.
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "destory");
        // Releases the player before the service is torn down.
        m_mMusicPlayer.exit();
        musicFlag = false;
        super.onDestroy();
    }

    public static boolean isWorked(Context context) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the first 30 entries the system returns, matching by this class's fully
        // qualified name.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals("com.dalrafen.plus.musicplayer.service.MusicPlayerService")) {
                return true;
            }
        }
        return false;
    }
}
