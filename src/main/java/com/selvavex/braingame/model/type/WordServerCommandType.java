/*
 * Server commands for a resumed or a finished board, each paired with its command name string.
 */
package com.selvavex.braingame.model.type;

public enum WordServerCommandType {
	BOARD_RESUMED		("CmdWordBoardResumed"),
	BOARD_FINISHED		("CmdWordBoardFinished");
	
	public final String commandName;
	
	private WordServerCommandType(String cmdName) {
		commandName = cmdName;
	}
}
