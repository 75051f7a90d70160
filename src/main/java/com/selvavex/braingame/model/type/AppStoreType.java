/*
 * Distribution channels the app can run from, each flagged with whether in-app purchases are
 * implemented; every constant sets the flag to false.
 */
package com.selvavex.braingame.model.type;

public enum AppStoreType {
	ANDROID_LOCALLY_INSTALLED_APK	(false),
	ANDROID_STORE_GOOGLE_PLAY		(false),
	ANDROID_STORE_AMAZON			(false),
	ANDROID_STORE_SAMSUNG			(false),
	IOS_APPLE						(false),
	IOS_LOCALLY_INSTALLED			(false),
	DESKTOP_LOCALLY_INSTALLED		(false);
	
	public final boolean hasIapImplemented;
	
	private AppStoreType(boolean hasIapImplemented) {
		this.hasIapImplemented = hasIapImplemented;
	}
}
