/*
 * Board-finished parameters: the common fields plus the elapsed time, whose JSON key is
 * timeSeconds even though the constructor argument is called matchSeconds.
 */
package com.selvavex.braingame.comm.boardfinished;

import com.selvavex.braingame.comm.WordGenericParams;

public class WordBoardFinishedParams extends WordGenericParams {

    public final int timeSeconds;

    public WordBoardFinishedParams(int appVersion, String deviceType, String deviceId, int boardSeqNum, String diffType,
                                   int matchSeconds) {
        super(appVersion, deviceType, deviceId, boardSeqNum, diffType);
        this.timeSeconds = matchSeconds;
    }

}
