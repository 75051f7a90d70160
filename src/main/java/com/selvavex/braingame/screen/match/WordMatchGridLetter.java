/*
 * Draws one grid letter as a square sprite centred inside a possibly rectangular cell. Offsets
 * stored by setSize are added when positioning and subtracted by the getters, so callers see the
 * full cell bounds while the texture stays undistorted.
 */
package com.selvavex.braingame.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.selvavex.braingame.WordGame;

public class WordMatchGridLetter extends Sprite {

    private float xPosAdj = 0f, yPosAdj = 0f;
    public final char charVal;

    public WordMatchGridLetter(char charValParam, WordGame wordGame) {
        // The texture is chosen by offset from 'A', so charValParam must be an uppercase letter
        // covered by matchLetters.
        super(wordGame.texManager.matchLetters.get(charValParam - 'A'));
        this.charVal = charValParam;
    }

    @Override
    public void setSize(float width, float height) {
        // Example: setSize(100, 60) stores xPosAdj 20 and makes the sprite 60 by 60. A following
        // setPosition(10, 0) draws it at x 30, while getX still returns 10 and getWidth returns
        // 100.
        if(width > height){
            xPosAdj = (width - height) / 2;
            yPosAdj = 0;
            super.setSize(height, height);
        }else{
            xPosAdj = 0;
            yPosAdj = (height - width) / 2;
            super.setSize(width, width);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(xPosAdj + x, yPosAdj + y);
    }

    @Override
    public float getX() {
        return super.getX() - xPosAdj;
    }

    @Override
    public float getY() {
        return super.getY() - yPosAdj;
    }

    @Override
    public float getWidth() {
        return super.getWidth() + 2*xPosAdj;
    }

    @Override
    public float getHeight() {
        return super.getHeight() + 2*yPosAdj;
    }

    public float getTop(){
        return super.getY() + super.getHeight() + yPosAdj;
    }

    public float getRight(){
        return super.getX() + super.getWidth() + xPosAdj;
    }

    public String getText(){
        return Character.toString(charVal);
    }

    /**
     * Shrinks the square by pad on each side and pushes it inward. With pad 5 after the example
     * above, the sprite is 50 by 50 with offsets 25 and 5, and getWidth and getHeight still report
     * 100 and 60. Call it after setSize, which resets the offsets, and before setPosition, which
     * applies them.
     */
    public void setPadding(float pad){
        xPosAdj += pad;
        yPosAdj += pad;
        super.setSize(super.getWidth() - 2*pad, super.getWidth() - 2*pad);
    }
}
