/*
 * Implements the game's runtime interface on Android. Device and app questions are answered by the
 * activity, Build constants or the default Locale. The constructor creates one ads runtime and one
 * purchase runtime, and every later call works with that same pair. Each database call builds a
 * new object around the activity. Analytics goes to FlurryAgent, and posted work goes to libGDX's
 * runnable queue.
 */
package com.selvavex.braingame;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;
import com.selvavex.braingame.database.WordDatabaseDynamicsImplAndroid;
import com.selvavex.braingame.database.WordDatabaseStaticsImplAndroid;
import com.selvavex.braingame.manager.runtime.WordAdsRuntime;
import com.selvavex.braingame.manager.runtime.WordIapRuntime;
import com.selvavex.braingame.managers.WordAdsRuntimeImplAndroid;
import com.selvavex.braingame.managers.WordIapRuntimeImplAndroid;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.database.WordDatabaseStatics;
import com.selvavex.braingame.model.type.AppStoreType;
import com.selvavex.braingame.model.type.WordLanguageType;

import java.io.File;
import java.util.Locale;

/**
 * The Android side of the game: device queries answered by the activity, the databases, ads and
 * purchases built for Android, and analytics through Flurry.
 */
public class WordRuntimeManagerImplAndroid implements WordRuntimeManager {

	private final WordAndroidActivity baseActivity;
	private final WordAdsRuntimeImplAndroid adsRuntime;
	private final WordIapRuntimeImplAndroid iapRuntime;

	public WordRuntimeManagerImplAndroid(WordAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
		// Created once here, so getAdsRuntime and isAdRunningOnForeground always talk to the same
		// instance and its banners and interstitials.
		this.adsRuntime = new WordAdsRuntimeImplAndroid(baseActivity);
		this.iapRuntime = new WordIapRuntimeImplAndroid();
	}

	/**
	 * Hands the game to the activity at once: the database classes built next, still inside the
	 * WordGame constructor, read it from there.
	 */
	@Override
	public void setWordGame(WordGame wordGame) {
		baseActivity.wordGame = wordGame;
	}

	/**
	 * Called by the activity once the game view is in place.
	 */
	public void onAppCreated() {
		Gdx.app.log(getClass().getName(), "onAppCreated: version " + getAppVersion() + " store " + getAppStoreType()
				+ " lang " + getDeviceLanguage() + " tablet " + isTablet());
	}

	/**
	 * A device language the game lacks gives English.
	 */
	@Override
	public WordLanguageType getDeviceLanguage() {
		// Upper-casing with Locale.ROOT keeps the result independent of the default locale's
		// casing rules: "pt" becomes "PT" even on a Turkish device. A code that fromName does not
		// know yields null, which the next line turns into EN.
		final WordLanguageType language = WordLanguageType.fromName(Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT));
		return (language != null) ? language : WordLanguageType.EN;
	}

	@Override
	public boolean isAdRunningOnForeground() {
		return adsRuntime.isAdRunningOnForeground();
	}

	@Override
	public String getDeviceModelName() {
		return Build.MODEL;
	}

	@Override
	public int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Large and extra large screens count as tablets.
	 */
	@Override
	public boolean isTablet() {
		// screenLayout packs several fields, and the mask keeps only the size bits. The size
		// constants rise in order: small, normal, large, xlarge.
		final int screenSize = baseActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Relies on that order: both LARGE and XLARGE pass, while SMALL, NORMAL and UNDEFINED
		// fail.
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public boolean hasInternetConnection() {
		return baseActivity.hasInternetConnection();
	}

	@Override
	public AppStoreType getAppStoreType() {
		return baseActivity.getAppStoreType();
	}

	@Override
	public int getAppVersion() {
		return baseActivity.getAppVersion();
	}

	@Override
	public String getPackageName() {
		return baseActivity.getPackageName();
	}

	@Override
	public String getServerApiUrl() {
		return baseActivity.getString(R.string.server_api_url);
	}

	@Override
	public File getDatabaseFile(String dbName) {
		return baseActivity.getDatabasePath(dbName);
	}

	@Override
	public void openNativeStoreToRate() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		baseActivity.startActivity(intent);
	}

	/**
	 * Runs on libGDX's render thread, before the next frame.
	 */
	@Override
	public void postRunnableOnMainThread(Runnable runnable) {
		Gdx.app.postRunnable(runnable);
	}

	@Override
	public void sendAnalyticsScreenView(String screenName) {
		// The screen name itself is the Flurry event name, so each screen view is one event such
		// as "MainMenu".
		FlurryAgent.logEvent(screenName);
	}

	@Override
	public WordDatabaseStatics buildDatabaseStatics() {
		// A new object on every call; callers keep their own instance.
		return new WordDatabaseStaticsImplAndroid(baseActivity);
	}

	@Override
	public WordDatabaseDynamics buildDatabaseDyn() {
		return new WordDatabaseDynamicsImplAndroid(baseActivity);
	}

	@Override
	public void deleteDatabase(String dbName) {
		baseActivity.deleteDatabase(dbName);
	}

	@Override
	public WordAdsRuntime getAdsRuntime() {
		return adsRuntime;
	}

	@Override
	public WordIapRuntime getIapRuntime() {
		return iapRuntime;
	}

	@Override
	public boolean hasIapImplemented() {
		// The answer follows the store type from getAppStoreType, so it changes whenever the
		// installer package changes.
		return getAppStoreType().hasIapImplemented;
	}
}
