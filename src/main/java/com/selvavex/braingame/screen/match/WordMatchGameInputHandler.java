/*
 * Turns raw pointer events on the match screen into calls on WordScreenMatch.
 * updateTouchVariablesAdapter converts each touch or mouse position into HUD coordinates (stage
 * viewport) and world coordinates (match camera). It hands both to updateLastTouch without
 * consuming the event. The handler itself reacts only to touch down and touch up, and only while a
 * match exists and its end animation is not running. Keys, drags, mouse moves and scrolling always
 * pass through unhandled.
 */
package com.selvavex.braingame.screen.match;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.selvavex.braingame.model.type.WordTouchType;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.screen.WordScreenMatch;

public class WordMatchGameInputHandler implements InputProcessor {

    private final WordGame wordGame;
    private final WordScreenMatch wordScreenMatch;

    private int lastDragPosX, lastDragPosY;
    private float lastZoomChangeInitialDistance, lastZoomChangeInitialZoom;
    private final Vector3 tempScreenToCameraCoords = new Vector3(); // reused for screen to HUD / world unprojection

    public int numZoomLockedTries = 0;
    public final InputAdapter updateTouchVariablesAdapter;

    public WordMatchGameInputHandler(WordGame wordGameParam, WordScreenMatch wordScreenMatchParam) {
        this.wordGame = wordGameParam;
        this.wordScreenMatch = wordScreenMatchParam;

        // Records coordinates for every event and returns false, so later processors (the HUD
        // stage and the grid handler) still receive them.
        this.updateTouchVariablesAdapter = new InputAdapter(){
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                updateTouchVariables(screenX, screenY, WordTouchType.TOUCH_DOWN);
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                updateTouchVariables(screenX, screenY, WordTouchType.TOUCH_UP);
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                updateTouchVariables(screenX, screenY, WordTouchType.TOUCH_MOVE);
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                updateTouchVariables(screenX, screenY, WordTouchType.TOUCH_MOVE);
                return false;
            }
        };
    }

    /**
     * Unprojection overwrites the vector in place, so x and y are reloaded from the raw screen
     * values before the second projection. Without that reset, the camera would unproject
     * coordinates already converted to HUD space.
     */
    public void updateTouchVariables(float x, float y, WordTouchType touchType){
        tempScreenToCameraCoords.x = x;
        tempScreenToCameraCoords.y = y;
        // The viewport flips y from the screen's top-left origin to the bottom-left origin used by
        // scene2d actors.
        wordScreenMatch.mainStage.getViewport().unproject(tempScreenToCameraCoords);
        float hudX = tempScreenToCameraCoords.x;
        float hudY = tempScreenToCameraCoords.y;

        tempScreenToCameraCoords.x = x;
        tempScreenToCameraCoords.y = y;
        wordScreenMatch.cameraMatch.unproject(tempScreenToCameraCoords);
        float gameX =  tempScreenToCameraCoords.x;
        float gameY =  tempScreenToCameraCoords.y;

        wordScreenMatch.updateLastTouch(gameX, gameY, hudX, hudY, touchType);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * handleTouchDown receives no coordinates. Any position it uses must come from values passed
     * earlier to updateLastTouch.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returning false when no match exists, or during the end animation, lets the event
        // continue to later processors instead of being consumed.
        if (wordGame.currentMatch != null && !wordGame.currentMatch.isAnimatingMatchEnd) {
            return wordScreenMatch.handleTouchDown();
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (wordGame.currentMatch != null && !wordGame.currentMatch.isAnimatingMatchEnd) {
            return wordScreenMatch.handleTouchUp();
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
