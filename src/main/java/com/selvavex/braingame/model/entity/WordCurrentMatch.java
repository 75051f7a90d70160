/*
 * Mutable state of the match in progress: the static board it uses, the words placed so far,
 * elapsed and finishing times, and save and end-animation timestamps. The best time from before
 * the match is fixed at construction, and buildDynRawDataHeader turns the current state into a
 * header record pairing the running seconds with that earlier best.
 */
package com.selvavex.braingame.model.entity;


import java.util.ArrayList;
import java.util.List;

public class WordCurrentMatch {
	public final WordStaticBoardRawData boardRawData;
	public List<WordBoardDynamicWordRawData> matchWords = new ArrayList<WordBoardDynamicWordRawData>();
	public int totalSecondsPlayed = 0;
	public final int previousBestTimeSeconds;
	
	public boolean finished = false;
	public int finishedTimeSeconds = 0;
	
	public long lastSaveTimestamp = 0;
	
	public boolean isAnimatingMatchEnd = false;
	public long matchEndAnimationBeginMs;
	
	public WordCurrentMatch(WordStaticBoardRawData boardRawData, int previousBestTimeSeconds) {
		this.boardRawData = boardRawData;
		this.previousBestTimeSeconds = previousBestTimeSeconds;
	}
	
	public WordBoardDynamicHeaderRawData buildDynRawDataHeader() {
		return new WordBoardDynamicHeaderRawData(boardRawData.boardNum, boardRawData.diffType, boardRawData.langType,
												totalSecondsPlayed, previousBestTimeSeconds);
	}
}
