/*
 * Board-resumed parameters add no fields; the class only gives the resumed command its own
 * parameter type.
 */
package com.selvavex.braingame.comm.boardresumed;

import com.selvavex.braingame.comm.WordGenericParams;

public class WordBoardResumedParams extends WordGenericParams {

    public WordBoardResumedParams(int appVersion, String deviceType, String deviceId, int boardSeqNum, String diffType) {
        super(appVersion, deviceType, deviceId, boardSeqNum, diffType);
    }

}
