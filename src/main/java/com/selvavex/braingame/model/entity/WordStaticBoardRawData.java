/*
 * Holds a board's fixed definition: identity, category, target word ids and its letter grid.
 * buildBoardRawFromDAOData parses it from two strings, reading target ids as five-character
 * numbers and filling the grid row by row from a flat letter string whose width is the
 * difficulty's column count.
 */
package com.selvavex.braingame.model.entity;

import com.selvavex.braingame.model.type.WordCategoryType;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.util.WordUtil;

import java.util.ArrayList;
import java.util.List;

public class WordStaticBoardRawData {
	public final int boardNum;
	public final WordDifficultyType diffType;
	public final WordLanguageType langType;
	public final WordCategoryType categoryType;
	public final List<Integer> targetWordIds = new ArrayList<Integer>();
	public final List<WordStaticWordRawData> targetWords = new ArrayList<WordStaticWordRawData>();
	/**
	 * Indexed [line][col] and sized once in the constructor.
	 */
	public final char [][] worldLetters;
	
	public WordStaticBoardRawData(int boardNum, WordDifficultyType diffType, WordLanguageType langType, WordCategoryType categoryType, int lines, int cols) {
		this.boardNum = boardNum;
		this.diffType = diffType;
		this.langType = langType;
		this.categoryType = categoryType;
		worldLetters = new char[lines][cols];
	}
	
	public static WordStaticBoardRawData buildBoardRawFromDAOData(int boardNum, WordDifficultyType diffType, WordLanguageType langType, WordCategoryType categoryType, String targetWordsStr, String worldLettersStr) {
		int cols = diffType.numCols;
		// Integer division, so for example 99 letters on EASY (9 columns) gives 11 lines, and
		// characters beyond the last full row are never read.
		int lines = worldLettersStr.length() / cols;
		
		WordStaticBoardRawData boardRaw = new WordStaticBoardRawData(boardNum, diffType, langType, categoryType, lines, cols);
		
		// Basic target words
		final int intFmtSize = 5;
		// A tail shorter than one five-character field is dropped, so a 12-character string yields
		// 2 ids.
		final int elemNumber = targetWordsStr.length() / intFmtSize;
		for (int i=0; i<elemNumber; i++) {
			boardRaw.targetWordIds.add(WordUtil.getIntFromString(targetWordsStr, intFmtSize, i));
		}
		
		// Word letters string
		int index = 0;
		for (int i=0; i<lines; i++) {
			for (int j=0; j<cols; j++) {
				// Row-major walk: character k lands at row k / cols, column k % cols.
				boardRaw.worldLetters[i][j] = worldLettersStr.charAt(index);
				index++;
			}
		}
		
		return boardRaw;
	}
}
