/*
 * Difficulty levels, each fixing the board's column count and whether a large screen is needed,
 * with a lookup by exact constant name that returns null on no match.
 */
package com.selvavex.braingame.model.type;

public enum WordDifficultyType {
	EASY(9, false),
	MEDIUM(11, false),
	HARD(13, false),
	INSANE(20, true);
	
	/**
	 * Used as the grid width when board letters are parsed into rows.
	 */
	public final int numCols;
	public final boolean bigScreen;
	
	private WordDifficultyType(int numCols, boolean bigScreen) {
		this.numCols = numCols;
		this.bigScreen = bigScreen;
	}
	
	public static WordDifficultyType fromName(String diffTypeName) {
		WordDifficultyType retElem = null;
		for (WordDifficultyType elems : WordDifficultyType.values()) {
			if (elems.name().equals(diffTypeName)) {
				retElem = elems;
				break;
			}
		}
		return retElem;
	}
}
