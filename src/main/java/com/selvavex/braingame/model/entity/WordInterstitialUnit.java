/*
 * Abstract interstitial ad source for subclasses to implement; isPriority is false unless a
 * subclass overrides it.
 */
package com.selvavex.braingame.model.entity;

public abstract class WordInterstitialUnit {
	public abstract boolean isRunningOnForeground();
	public abstract boolean isReadyToShow();
	public abstract void showInterstitial();
	public abstract void preloadIfNeeded();
	
	public boolean isPriority() {
		return false;
	}
}
