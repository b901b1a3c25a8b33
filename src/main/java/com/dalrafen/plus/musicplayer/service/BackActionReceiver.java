/*
 * Starts the background service on the start action and keeps that Intent in the AppConfig
 * singleton. Any other action stops the service with the kept Intent, so a stop that comes before
 * any start does nothing.
 */
package com.dalrafen.plus.musicplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrafen.plus.musicplayer.AppConfig;

/**
 * 接收 MainActivity 的开启、关闭广播，启动或停止 BackActionService
 */
public class BackActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppConfig config = AppConfig.getInstance();
		if ("com.dalrafen.start.service.backgroundmusic".equals(intent.getAction())) {
			Intent serviceIntent = new Intent(context, BackActionService.class);
			config.setServiceIntent(serviceIntent);
			context.startService(serviceIntent);
		} else if (config.getServiceIntent() != null) {
			context.stopService(config.getServiceIntent());
		}
	}
}
