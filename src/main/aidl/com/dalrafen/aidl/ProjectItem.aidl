package com.dalrafen.aidl;

parcelable ProjectItem;
