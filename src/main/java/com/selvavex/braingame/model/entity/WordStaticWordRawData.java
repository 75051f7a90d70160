package com.selvavex.braingame.model.entity;

/**
 * One word of the static word table: its id, as boards list it, and the word as written.
 */
public class WordStaticWordRawData {
	public final int wordId;
	public final String wordString;
	
	public WordStaticWordRawData(int wordId, String wordString) {
		this.wordId = wordId;
		this.wordString = wordString;
	}
}
