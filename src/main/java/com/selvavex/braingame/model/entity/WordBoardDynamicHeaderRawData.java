/*
 * Immutable record of a board's saved header: which board, difficulty and language it belongs to,
 * the seconds played in the current match and the best time. The static builder copies an existing
 * record but swaps in a caller-supplied best time.
 */
package com.selvavex.braingame.model.entity;

import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;

public class WordBoardDynamicHeaderRawData {
	public final int boardNum;
	public final WordDifficultyType diffType;
	public final WordLanguageType langType;
	public final int currentMatchSecondsPlayed;
	public final int bestTimeSeconds;
	
	public WordBoardDynamicHeaderRawData(int boardNum, WordDifficultyType diffType, WordLanguageType langType, int currentMatchSecondsPlayed, int bestTimeSeconds) {
		this.boardNum = boardNum;
		this.diffType = diffType;
		this.langType = langType;
		this.currentMatchSecondsPlayed = currentMatchSecondsPlayed;
		this.bestTimeSeconds = bestTimeSeconds;
	}
	
	/**
	 * Board number, difficulty, language and played seconds come from matchDynRaw, while the
	 * stored best time is taken from previousBestTimeSeconds instead of
	 * matchDynRaw.bestTimeSeconds.
	 */
	public static WordBoardDynamicHeaderRawData buildKeepingPreviousBestTime(WordBoardDynamicHeaderRawData matchDynRaw, int previousBestTimeSeconds, int previousBestScoreRounds) {
		return new WordBoardDynamicHeaderRawData(matchDynRaw.boardNum, matchDynRaw.diffType, matchDynRaw.langType,
											matchDynRaw.currentMatchSecondsPlayed, previousBestTimeSeconds);
	}
}
