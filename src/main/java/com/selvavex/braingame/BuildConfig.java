package com.selvavex.braingame;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
