/*
 * Names the database tables; static tables also carry the text file they are loaded from and the
 * number of CSV fields per record, while dynamic tables have neither.
 */
package com.selvavex.braingame.model.type;

public enum WordDatabaseTableType {
	STATIC_DB_VERSION	("static_db_ver",	"static_version.txt",	1),
	STATIC_BOARD_DEF	("static_board_def","boardsraw.txt",		6),
	STATIC_WORD_DEF		("static_word_def",	"wordsraw.txt",			4),
	DYN_SAVE_HEADER		("save_header"),
	DYN_SAVE_ELEMENT	("save_word"),
	DYN_OWNED_IAPS		("owned_iap"),
	DYN_DB_VERSION		("dynamic_db_ver"),
	DYN_PREFERENCES		("preferences");
	
	public final String tableName;
	public final String sourceFilename;
	public final int csvNumFields;
	
	private WordDatabaseTableType(String tableName, String sourceFilename, int csvNumFields) {
		this.tableName = tableName;
		this.sourceFilename = sourceFilename;
		this.csvNumFields = csvNumFields;
	}
	
	private WordDatabaseTableType(String tableName) {
		this.tableName = tableName;
		this.sourceFilename = null;
		this.csvNumFields = 0;
	}
	
	/**
	 * The one-argument constructor leaves sourceFilename null, so the five DYN_ constants return
	 * false and the three STATIC_ ones true.
	 */
	public boolean isStatic() {
		return sourceFilename != null;
	}
}
