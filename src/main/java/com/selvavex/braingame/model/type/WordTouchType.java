/*
 * Phases of a touch gesture: press, drag and release.
 */
package com.selvavex.braingame.model.type;

public enum WordTouchType {
	TOUCH_DOWN,
	TOUCH_MOVE,
	TOUCH_UP;
}
