/*
 * Command envelope serialized to JSON with a fixed version of 1, the command name, and the
 * parameters already serialized as a JSON string.
 */
package com.selvavex.braingame.comm;

public class MobileCommandWrapper {

    private final int cmdVersion;
    private final String cmdName;
    private final String jsonContents;

    public MobileCommandWrapper(String cmdName, String jsonContents) {
        this.cmdVersion = 1;
        this.cmdName = cmdName;
        this.jsonContents = jsonContents;
    }

}
