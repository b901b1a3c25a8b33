package com.dalrafen.plus.musicplayer.aidl;

parcelable MusicDetail;
