/*
 * Immutable record of one word placed on a saved board, keyed by board number, difficulty and
 * language, holding the word id and its placement.
 */
package com.selvavex.braingame.model.entity;

import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;

public class WordBoardDynamicWordRawData {
	public final int boardNum;
	public final WordDifficultyType diffType;
	public final WordLanguageType langType;
	public final int wordId;
	public final int startXPos;
	public final int startYPos;
	/**
	 * Placement is a start cell plus a distance and an angle rather than an explicit end cell.
	 */
	public final int distance;
	public final int angle;
	
	public WordBoardDynamicWordRawData(int boardNum, WordDifficultyType diffType, WordLanguageType langType, int wordId, int startXPos, int startYPos, int distance, int angle) {
		this.boardNum = boardNum;
		this.diffType = diffType;
		this.langType = langType;
		this.wordId = wordId;
		this.startXPos = startXPos;
		this.startYPos = startYPos;
		this.distance = distance;
		this.angle = angle;
	}
}
