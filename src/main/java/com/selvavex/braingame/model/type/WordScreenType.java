package com.selvavex.braingame.model.type;

/**
 * Screens the app can show, from splash through an active match.
 */
public enum WordScreenType {
		SPLASH,
		MAIN_MENU,
		SELECT_BOARD,
		MATCH;
}
