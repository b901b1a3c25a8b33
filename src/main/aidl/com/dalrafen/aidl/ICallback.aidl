package com.dalrafen.aidl;

import com.dalrafen.aidl.ProjectItem;

// 播放服务每播放一个项目就回调一次
interface ICallback {
	void play(in ProjectItem item);
}
