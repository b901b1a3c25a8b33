/*
 * Process-wide singleton that keeps one on/off flag in the private "musicplayer" SharedPreferences
 * and holds a service Intent in memory only. Init must run before setAction or getAction, or
 * sharedPrefs is still null.
 */
package com.dalrafen.plus.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppConfig {
	private static AppConfig fInstance;
	SharedPreferences sharedPrefs;
	Context context;
	public final String SHARE_NAME="musicplayer";
	private Intent serviceIntent;	//当前服务的 Intent
	
	private AppConfig(){
		
	}
	public static AppConfig getInstance(){
		if (fInstance == null) {
			fInstance = new AppConfig();
			
		}
		return fInstance;
	}
	/**
	 * Each call replaces the stored prefs and context with those of the given Context.
	 */
	public void Init(Context context){
		sharedPrefs=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		this.context=context;
		
	}
	/**
	 * 是否打开后台播放音乐功能
	 */
	public void setAction(boolean val){
		
		//写入数据
		SharedPreferences.Editor editor=sharedPrefs.edit();//获取编辑器
		editor.putBoolean("isAction", val);
		// commit writes to storage before returning; its boolean result is not checked.
		editor.commit();//提交修改
	}
	/**
	 * Returns true when nothing was saved yet, so the feature starts as on.
	 */
	public boolean getAction(){
		//读取数据
		return sharedPrefs.getBoolean("isAction", true);
	}
	/**
	 * 获取当前服务的 Intent
	 */
	public Intent getServiceIntent(){
		// Not saved to preferences; stays null until setServiceIntent is called.
		return serviceIntent;
	}
	public void setServiceIntent(Intent serviceIntent){
		this.serviceIntent=serviceIntent;
	}
	
}
