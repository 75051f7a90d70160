/*
 * Server reply parsed from JSON by Jackson; a status of OK in any letter case marks success.
 */
package com.selvavex.braingame.comm;

public class GameRawResponse {
    public String status;
    public String reason;
    public int responseId;
    public String originalCmdName;
    public int originalCmdId;
    public String contentsJSON;
}
