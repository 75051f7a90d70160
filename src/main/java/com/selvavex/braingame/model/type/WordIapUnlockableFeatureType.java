/*
 * Features an in-app purchase can unlock; purchasable items list them and are checked with
 * containsFeature.
 */
package com.selvavex.braingame.model.type;

public enum WordIapUnlockableFeatureType {
	REMOVE_ADS;
}
