/*
 * Parameters shared by the board commands, serialized by Jackson with the field names as JSON
 * keys; the manager fills difficulty and device type with enum names.
 */
package com.selvavex.braingame.comm;

public class WordGenericParams {

    public final int appVersion;
    public final String deviceType;
    public final String deviceId;
    public final int boardSeqNum;
    public final String diffType;

    public WordGenericParams(int appVersion, String deviceType, String deviceId, int boardSeqNum, String diffType) {
        super();
        this.appVersion = appVersion;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.boardSeqNum = boardSeqNum;
        this.diffType = diffType;
    }
}
