/*
 * Turns a path into a list of MusicDetail entries. The path is first resolved against the app's
 * storage folders. A single file is kept if its extension names an audio format, and a folder
 * contributes each of its direct children that passes the same check. Entries get sequential ids
 * in the order they are added.
 */
package com.dalrafen.plus.musicplayer.service;

import android.os.Environment;

import com.dalrafen.plus.musicplayer.aidl.MusicDetail;

import java.io.File;
import java.util.ArrayList;

public class MusicUtil {
    /**
     * Both paths are taken from external storage when each instance is created.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getPath() + "/dalrafen";
    private String musicPath = Environment.getExternalStorageDirectory().getPath() + "/dalrafen/music";


    /**
     * A null or empty path means the default music folder. A path without "/mnt/" is taken
     * relative to rootPath, e.g. "x.mp3" becomes "<storage>/dalrafen/x.mp3". A path that does not
     * exist falls back to the music folder.
     */
    public ArrayList<MusicDetail> getMusicList(String mPath) {
        ArrayList<MusicDetail> musicList = new ArrayList<MusicDetail>();
        if (mPath == null || mPath.equals("")) {
            mPath = musicPath;
        } else if (!mPath.contains("/mnt/")) {
            mPath = rootPath + "/" + mPath;
        }
        // Ids start at 0 and rise by one for each accepted file, so a result of n entries has ids
        // 0 to n-1.
        int icount = 0;
        File file = new File(mPath);
        // Any missing path, not only an empty one, falls back to the default music folder, so a
        // wrong name returns the default folder's tracks.
        if (!file.exists()) {
            mPath = musicPath;
            file = new File(mPath);
        }
        // A single file yields at most one entry with id 0; a non-audio file yields an empty list.
        if (file.exists() && file.isFile()) {
            if(checkIsMusicFile(file.getPath())) {
                MusicDetail data = new MusicDetail();
                data.mMusicId = icount;
                data.mMusicName = file.getName();
                data.mMusicPath = file.getPath();
                musicList.add(data);
                icount = icount + 1;
            }
        }
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // 读不了目录（如没有存储权限）时为 null，返回空表
            if (files == null)
                return musicList;
            // Only direct children are checked, with no recursion, and listFiles gives no
            // guaranteed order, so ids follow whatever order the file system returns.
            for (File mfile : files) {
                if(checkIsMusicFile(mfile.getPath())) {
                    MusicDetail data = new MusicDetail();
                    data.mMusicId = icount;
                    data.mMusicName = mfile.getName();
                    data.mMusicPath = mfile.getPath();
                    musicList.add(data);
                    icount = icount + 1;
                }
            }
        }
        return musicList;
    }

    private boolean checkIsMusicFile(String fName){
        boolean isMuscicFile = false;
        // Takes the text after the last dot and lowercases it, so "/x/Song.MP3" gives "mp3" and is
        // accepted. A path with no dot is compared whole and so does not match.
        String FileEnd = fName.substring(
                fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        if (FileEnd.equals("mp3") || FileEnd.equals("aac")
                || FileEnd.equals("flac") || FileEnd.equals("ape")
                || FileEnd.equals("wma") || FileEnd.equals("m4a")
                || FileEnd.equals("ogg")
                ) {
            isMuscicFile = true;
        } else {
            isMuscicFile = false;
        }
        return isMuscicFile;
    }

}
