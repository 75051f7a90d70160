package com.selvavex.braingame.util;

import com.selvavex.braingame.model.type.AppStoreType;

/**
 * Debug switches. All are off as shipped, and each is a constant, so no setting or start can turn
 * one on.
 */
public final class WordConfigDebug {

	private static final boolean FORCE_REMOVE_ADS = false;
	private static final AppStoreType FORCE_APP_STORE = null;
	private static final boolean AMAZON_AD_DEBUG_MODE = false;
	private static final boolean DELETE_DATABASE_DYNAMIC = false;
	private static final boolean DEBUG_REPLACE_STATIC_DATABASE_FROM_CSV = false;
	private static final boolean DEBUG_CHEAT_MODE_ACTIVE = false;
	private static final boolean LOGGING_FPS = false;
	private static final boolean DEBUG_FORCE_SHOW_RATING = false;

	/**
	 * Minimum time between two interstitials: 3 minutes.
	 */
	private static final long TIME_BETWEEN_INTERSTITIALS_MS = 3L * 60L * 1000L;

	private WordConfigDebug() {
		//PRIVATE CONSTRUCTOR
	}

	public static boolean is_FORCE_REMOVE_ADS() {
		return FORCE_REMOVE_ADS;
	}

	/**
	 * Null means the store is read from the installer package.
	 */
	public static AppStoreType get_FORCE_APP_STORE() {
		return FORCE_APP_STORE;
	}

	public static boolean is_AMAZON_AD_DEBUG_MODE() {
		return AMAZON_AD_DEBUG_MODE;
	}

	public static boolean is_DELETE_DATABASE_DYNAMIC() {
		return DELETE_DATABASE_DYNAMIC;
	}

	public static boolean is_DEBUG_REPLACE_STATIC_DATABASE_FROM_CSV() {
		return DEBUG_REPLACE_STATIC_DATABASE_FROM_CSV;
	}

	public static boolean is_DEBUG_CHEAT_MODE_ACTIVE() {
		return DEBUG_CHEAT_MODE_ACTIVE;
	}

	public static boolean is_LOGGING_FPS() {
		return LOGGING_FPS;
	}

	public static boolean is_DEBUG_FORCE_SHOW_RATING() {
		return DEBUG_FORCE_SHOW_RATING;
	}

	public static long getTimeBetweenInterstitialsMs() {
		return TIME_BETWEEN_INTERSTITIALS_MS;
	}
}
