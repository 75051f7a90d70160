/*
 * Hosts the game on Android: onCreate builds a WordGame around an Android runtime manager, wraps
 * the libgdx view in a full-screen FrameLayout, then notifies the runtime and starts Flurry
 * analytics. The lifecycle callbacks pass pause, resume and destroy to the ads runtime taken from
 * the game's runtime manager, save an unfinished match on pause, and pair Flurry sessions with
 * start and stop. The public query methods report connectivity, version code and install source,
 * returning fallback values when the platform call throws. Component callbacks registered through
 * this activity are tracked so that onDestroy can unregister any that remain.
 */
package com.selvavex.braingame;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.managers.WordAdsRuntimeImplAndroid;
import com.selvavex.braingame.model.type.AppStoreType;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.screen.WordBaseScreen;
import com.selvavex.braingame.util.WordConfigDebug;

import java.util.ArrayList;
import java.util.List;

public class WordAndroidActivity extends AndroidApplication {
	
	// =============================================================================================
	// Fields
	// =============================================================================================
	public WordGame wordGame;
	/**
	 * FrameLayout set as the content view, with the libgdx view added as its first child.
	 */
	public FrameLayout rootLayout;

	/**
	 * Mirrors the callbacks registered through the overrides below. Unregistering removes the
	 * entry, which is what lets the onDestroy loop make progress.
	 */
	private final List<ComponentCallbacks> registeredCallbacks = new ArrayList<ComponentCallbacks>();

	// =============================================================================================
	// Implementation
	// =============================================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The game must exist before initializeViewAndBanners, which hands it to
		// initializeForView. Its runtime manager is the Android implementation built here, which
		// the cast below relies on.
		wordGame= new WordGame(new WordRuntimeManagerImplAndroid(this));		
		initializeViewAndBanners();

		WordRuntimeManagerImplAndroid runtimeAndroid= (WordRuntimeManagerImplAndroid) wordGame.runtimeManager;
		runtimeAndroid.onAppCreated();

		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}
	
	
	private void initializeViewAndBanners() {
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
        cfg.useCompass = false;
		
        // initializeForView builds the game view from cfg but does not set it as content; it is
        // attached through rootLayout instead.
        View libgdxView = initializeForView(wordGame, cfg);
		
		
		// Add the libgdx view
		FrameLayout.LayoutParams gameParentLayoutParams= new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		rootLayout= new FrameLayout(this);
		rootLayout.addView(libgdxView);
		setContentView(rootLayout, gameParentLayoutParams);		
	}
	
	public boolean hasInternetConnection() {
		boolean isConnected = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			// With no active network the result is null and so false, and a network that is still
			// connecting counts as true. Any exception is logged and leaves the result false.
			isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		} catch (Exception e) {
			WordErrorManager.logHandledException("HAS_INTERNET_EXCEPTION", e);
		}

		return isConnected;
	}
	
	
	public int getAppVersion() {
		// Stays 0 when the package lookup throws, so callers get 0 for an unreadable version code.
		int appVersion= 0;
		
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion= info.versionCode;
		}
		catch (Exception e)
		{
			WordErrorManager.logHandledException("GET_APP_VERSION", e);
		}		
				
		return appVersion;
	}
	
	
	
	public AppStoreType getAppStoreType() {
		
		// A non-null value from the debug config skips the installer check entirely.
		AppStoreType ret= WordConfigDebug.get_FORCE_APP_STORE();
		
		// Only if debug mode didn't set it
		if (ret == null) {			
			PackageManager packageManager = getPackageManager();
			// Null means no installer is recorded. Like any name matching neither prefix below, it
			// maps to ANDROID_LOCALLY_INSTALLED_APK.
			String installerName = packageManager.getInstallerPackageName(getPackageName());

			// Let's check all possible supported values
			if (installerName == null) {
				ret= AppStoreType.ANDROID_LOCALLY_INSTALLED_APK;
			} else if (installerName.startsWith("com.android")) {
				ret= AppStoreType.ANDROID_STORE_GOOGLE_PLAY;
			} else if (installerName.startsWith("com.amazon")) {
				ret= AppStoreType.ANDROID_STORE_AMAZON;
			} else {
				ret= AppStoreType.ANDROID_LOCALLY_INSTALLED_APK;
			}

		}
		
		return ret;
	}	

	
	@Override
	protected void onPause() {
		// The ads runtime is skipped if null, and the match save runs before super.onPause.
		WordAdsRuntimeImplAndroid adsRuntime= (WordAdsRuntimeImplAndroid) wordGame.runtimeManager.getAdsRuntime();
		if (adsRuntime!= null)
			adsRuntime.onPause();
		
		saveGameOnPauseIfApplicable();
		
		super.onPause();
	}
	
	private void saveGameOnPauseIfApplicable() {
		
		// Save the current match on pause, but only if not actually finished and if at match screen
		if (	wordGame.currentMatch!= null && 
				!wordGame.currentMatch.finished && !wordGame.currentMatch.isAnimatingMatchEnd) {
			
			// Only if the current screen is a match screen
			WordBaseScreen currentScreen= (WordBaseScreen) wordGame.getScreen();
			// The cast assumes the current screen is a WordBaseScreen, as every screen built by
			// setCurrentScreen is.
			if ((currentScreen != null) && (currentScreen.screenType == WordScreenType.MATCH))
				wordGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
		}
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Careful: may not yet be instantiated
		if (wordGame != null) {
			WordAdsRuntimeImplAndroid adsRuntime= (WordAdsRuntimeImplAndroid) wordGame.runtimeManager.getAdsRuntime();
			adsRuntime.onResume();
			
			// Wall-clock milliseconds of this resume, stored on the game.
			wordGame.lastResumedAppMs= System.currentTimeMillis();
		}
		
		// Force-load the AsyncTask class
		try {
			// Any Throwable from the class load is swallowed, so resume completes regardless.
			Class.forName("android.os.AsyncTask");
		} catch ( Throwable ignore ) {
			// ignored
		}
		
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {

		if (wordGame != null) {
			WordAdsRuntimeImplAndroid adsRuntime= (WordAdsRuntimeImplAndroid) wordGame.runtimeManager.getAdsRuntime();
			adsRuntime.onDestroy();
		}
		
		super.onDestroy();


		// Unregister any component callbacks still registered, with a bounded number of tries
		try {
			int numTries= 0;
			// Each pass unregisters index 0, and the override removes it from the list, so the
			// list shrinks by one per try. The cap of 20 ends the loop even if an entry is not
			// removed, and on API levels below ICE_CREAM_SANDWICH the loop stops at once.
			while ((registeredCallbacks.size() > 0) && (numTries < 20)) {
				numTries++;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					unregisterComponentCallbacks(registeredCallbacks.get(0));
				else
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Flurry analytics
		FlurryAgent.onStartSession(this);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Flurry analytics
		FlurryAgent.onEndSession(this);
	}
	
	
	@Override
	public void registerComponentCallbacks(ComponentCallbacks callback) {
		super.registerComponentCallbacks(callback);
		// Recorded only after the framework call returns, so a registration that throws is not
		// tracked.
		registeredCallbacks.add(callback);
	}

	@Override
	public void unregisterComponentCallbacks(ComponentCallbacks callback) {
		super.unregisterComponentCallbacks(callback);
		// A callback that is not in the list leaves it unchanged.
		registeredCallbacks.remove(callback);
	}
	
}
