/*
 * Creates the static word-definition table and reads single words from it by id. createTable
 * issues the CREATE statement first. It then hands an insert callback to
 * databaseStatics.populateTable, which supplies each record of the static data already split into
 * fields. getWordData opens its own connection through the same databaseStatics, reads at most one
 * row and releases everything in finally.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.SqlInsertExecution;
import com.selvavex.braingame.model.database.WordDatabaseStatics;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.model.type.WordDatabaseTableType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Read access to the static word definitions, keyed by word id. The table is filled from
 * wordsraw.txt: word_id;lang_type;category_id;word_string.
 */
public class WordStaticWordDefDAO {

	private static final WordDatabaseTableType TABLE_TYPE = WordDatabaseTableType.STATIC_WORD_DEF;
	
	private final WordGame wordGame;
	private final WordDatabaseStatics databaseStatics;
	
	public WordStaticWordDefDAO(final WordGame wordGame, final WordDatabaseStatics databaseStatics) {
		this.wordGame = wordGame;
		this.databaseStatics = databaseStatics;
	}
	
	/**
	 * Creates the table and fills it from the static data in one pass, like the board table.
	 */
	public void createTable(final Connection conn) throws Exception {
		// _id is the row key. word_id carries no uniqueness constraint, so two records with one id
		// both insert, and lookups see only the first row returned.
		final String CREATE_TABLE = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, "
				+ "word_id INTEGER, lang_type TEXT, category_id INTEGER, word_string TEXT )";
		final Statement statement = conn.createStatement();
		statement.execute(CREATE_TABLE);

		// Prepared once and reused for every record, so it must stay open until populateTable
		// returns.
		final PreparedStatement insert = conn.prepareStatement("INSERT INTO " + TABLE_TYPE.tableName
				+ " (word_id, lang_type, category_id, word_string) VALUES (?, ?, ?, ?)");
		databaseStatics.populateTable(statement, TABLE_TYPE, new SqlInsertExecution() {	
			@Override
			public void execInsert(final WordDatabaseTableType tableType, final String[] fields, final Statement statement) {
				try {
					// The fields follow the record layout: "12;EN;3;HOUSE" inserts word_id 12,
					// lang_type "EN", category_id 3, word_string "HOUSE". Only SQLException is
					// caught below, so a non-numeric id field lets a NumberFormatException leave
					// the callback.
					insert.setInt(1, Integer.parseInt(fields[0]));
					insert.setString(2, fields[1]);
					insert.setInt(3, Integer.parseInt(fields[2]));
					insert.setString(4, fields[3]);
					insert.executeUpdate();
				} catch (SQLException e) {
					// A failed insert is logged and population continues with the next record.
					WordErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
				}
			}
		});
		insert.close();
		statement.close();
	}

	/**
	 * Returns null when no word has this id or the query fails.
	 */
	public WordStaticWordRawData getWordData(final int wordId) {
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		WordStaticWordRawData word = null;
		try {
			conn = databaseStatics.openConnection(true);
			statement = conn.prepareStatement("SELECT word_id, word_string FROM " + TABLE_TYPE.tableName + " WHERE word_id = ? ");
			statement.setInt(1, wordId);
			rs = statement.executeQuery();
			// Only the first matching row is read; any further row with the same word_id is
			// ignored.
			if (rs.next()) {
				word = new WordStaticWordRawData(rs.getInt("word_id"), rs.getString("word_string"));
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_STATICS_GET_WORD_DATA_FROM_ID", "WordId: " + wordId, e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { /** nothing **/ }
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			// Reached even when openConnection threw, in which case conn is still null when handed
			// to closeConnection.
			try { databaseStatics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
		
		return word;
	}
	
}
