/*
 * Texture keys, one for each difficulty level plus back, flag and country flag entries.
 */
package com.selvavex.braingame.model.type;

public enum WordTranslatableTextureType {
	COUNTRY_FLAG,

	EASY,
	MEDIUM,
	HARD,
	INSANE,
	BACK,
	FLAG;
}
