package com.dalrafen.aidl;

import com.dalrafen.aidl.ICallback;

// 播放服务（另一个应用）对外的接口
interface IPlayAidl {
	void registerCallback(ICallback cb);
	void unregisterCallback(ICallback cb);
}
