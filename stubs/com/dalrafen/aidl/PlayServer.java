package com.dalrafen.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * 替身：播放服务（另一个应用，动作 "com.dalrafen.aidl.PlayServer"）在这里拿不到，这是它的简单替身。
 * 绑定后回答 IPlayAidl；play 把项目交给每个注册的 ICallback，每次都是新的 ProjectItem，如同跨进程传来。
 */
public class PlayServer extends Service {
	private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
	private final IPlayAidl.Stub mBinder = new IPlayAidl.Stub() {
		@Override
		public void registerCallback(ICallback cb) {
			mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(ICallback cb) {
			mCallbacks.unregister(cb);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 播放一个项目：通知每个注册的回调
	 */
	public void play(ProjectItem item) throws RemoteException {
		int n = mCallbacks.beginBroadcast();
		try {
			for (int i = 0; i < n; i++) {
				Parcel parcel = Parcel.obtain();
				item.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				mCallbacks.getBroadcastItem(i).play(ProjectItem.CREATOR.createFromParcel(parcel));
				parcel.recycle();
			}
		} finally {
			mCallbacks.finishBroadcast();
		}
	}
}
