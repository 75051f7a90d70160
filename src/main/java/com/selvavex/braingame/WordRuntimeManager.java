/*
 * Declares the platform layer that WordGame depends on: device and app queries, the server URL,
 * database files and builders, main-thread posting, analytics, and access to the ads and IAP
 * runtimes. WordGame receives an implementation in its constructor and passes itself back through
 * setWordGame before building its sub-managers.
 */
package com.selvavex.braingame;

import com.selvavex.braingame.manager.runtime.WordAdsRuntime;
import com.selvavex.braingame.manager.runtime.WordIapRuntime;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.database.WordDatabaseStatics;
import com.selvavex.braingame.model.type.AppStoreType;
import com.selvavex.braingame.model.type.WordLanguageType;

import java.io.File;

public interface WordRuntimeManager {

	public void setWordGame(WordGame wordGame);

	// =============================================================================================
	// Device-specific data
	// =============================================================================================
	
	public WordLanguageType getDeviceLanguage();
	
	public boolean isAdRunningOnForeground();
	
	public String getDeviceModelName();
	
	
	public int getOSVersion();
	
	
	public boolean isTablet();
	

	// =============================================================================================
	// Platform queries
	// =============================================================================================
	
	public boolean hasInternetConnection();
	
	
	public AppStoreType getAppStoreType();
	
	public int getAppVersion();
	
	public String getPackageName();

	// ----------------------------
	// Server APIs
	// ----------------------------

	public String getServerApiUrl();


	// =============================================================================================
	// Platform-specific implementations
	// =============================================================================================	
	
	public File getDatabaseFile(String dbName);
	
	

	public void openNativeStoreToRate();

	
	// ----------------------------
	// Pass-through to platform-specific
	// ----------------------------
	
	public void postRunnableOnMainThread(Runnable runnable);
	public void sendAnalyticsScreenView(String screenName);
	
	// ----------------------------	
	// Pass-through sub-managers
	// ----------------------------	
	public WordDatabaseStatics buildDatabaseStatics();
	public WordDatabaseDynamics buildDatabaseDyn();
	public void deleteDatabase(String dbName); 
	
	/**
	 * The Android activity casts the result to WordAdsRuntimeImplAndroid in onPause, onResume and
	 * onDestroy.
	 */
	public WordAdsRuntime getAdsRuntime();
	
	public WordIapRuntime getIapRuntime();
	
	public boolean hasIapImplemented();

}
