/*
 * Defines the callback that inserts one parsed CSV row into a table, using the caller's open
 * statement.
 */
package com.selvavex.braingame.model.database;

import com.selvavex.braingame.model.type.WordDatabaseTableType;

import java.sql.Statement;

public interface SqlInsertExecution {
	void execInsert(WordDatabaseTableType tableType, String[] fields, Statement statement);

}
