/*
 * Builds and queries the board definition table of the static database. createTable makes the
 * table and then fills it through databaseStatics.populateTable, which hands field arrays to an
 * insert callback. The read methods select boards by number, difficulty and language, matching
 * enum names stored as text. Each read opens and closes its own connection and turns errors into a
 * logged neutral result: null for a board, 0 for a count or category.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.SqlInsertExecution;
import com.selvavex.braingame.model.database.WordDatabaseStatics;
import com.selvavex.braingame.model.entity.WordStaticBoardRawData;
import com.selvavex.braingame.model.type.WordCategoryType;
import com.selvavex.braingame.model.type.WordDatabaseTableType;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WordStaticBoardDefDAO {

	private static final WordDatabaseTableType TABLE_TYPE = WordDatabaseTableType.STATIC_BOARD_DEF;
	
	private final WordGame wordGame;
	private final WordDatabaseStatics databaseStatics;
	
	public WordStaticBoardDefDAO(final WordGame wordGame, final WordDatabaseStatics databaseStatics) {
		this.wordGame = wordGame;
		this.databaseStatics = databaseStatics;
	}
	
	/**
	 * One statement on the caller's connection serves the CREATE and all inserts fed back by
	 * populateTable. It is closed only after population returns.
	 */
	public void createTable(final Connection conn) throws Exception {
		final String CREATE_TABLE = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, "
				+ "board_num INTEGER, diff_type TEXT, lang_type TEXT, category_id INTEGER, "
				+ "target_words TEXT, world_letters TEXT )";
		final Statement statement = conn.createStatement();
		statement.execute(CREATE_TABLE);

		// The callback expects the fields in the order board_num, diff_type, lang_type,
		// category_id, target_words, world_letters.
		databaseStatics.populateTable(statement, TABLE_TYPE, new SqlInsertExecution() {	
			@Override
			public void execInsert(final WordDatabaseTableType tableType, final String[] fields, final Statement statement) {
				final ValuePairs values = new ValuePairs();
				// fields[0] and fields[3] must be integer text, because Integer.parseInt throws
				// NumberFormatException otherwise, and that sits outside the SQLException handling
				// below.
				final int board_num = Integer.parseInt(fields[0]);
				final String diff_type = fields[1];
				final String lang_type = fields[2];
				final int category_id = Integer.parseInt(fields[3]);
				final String target_words = fields[4];
				final String world_letters = fields[5];
				values.put("board_num", board_num);
				values.put("diff_type", diff_type);
				values.put("lang_type", lang_type);
				values.put("category_id", category_id);
				values.put("target_words", target_words);
				values.put("world_letters", world_letters);

				try {
					// The insert uses the statement passed to the callback, which shadows the
					// outer one. A failed insert is logged with the table name and the callback
					// returns normally.
					statement.executeUpdate("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ")"
							+ " VALUES " + "(" + values.getValues() + ") ");
				} catch (SQLException e) {
					WordErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
				}
			}
		});
		statement.close();
	}

	
	/**
	 * Turns one row back into typed values through fromName and fromId on the stored text and id,
	 * then passes them to buildBoardRawFromDAOData.
	 */
	private WordStaticBoardRawData readBoardFromRs(final ResultSet rs) throws SQLException {
		final int board_num = rs.getInt("board_num");
		final WordDifficultyType diff_type = WordDifficultyType.fromName(rs.getString("diff_type"));
		final WordLanguageType lang_type = WordLanguageType.fromName(rs.getString("lang_type"));
		final WordCategoryType category_type = WordCategoryType.fromId(rs.getInt("category_id"));
		final String target_words = rs.getString("target_words");
		final String world_letters = rs.getString("world_letters");
		
		return WordStaticBoardRawData.buildBoardRawFromDAOData(board_num, diff_type, lang_type, category_type, target_words, world_letters);
	}
	
	/**
	 * For example, boardNum 3 queries WHERE board_num = 3 AND diff_type = diffType.name() AND
	 * lang_type = lang_type.name(), and only the first matching row is used. It returns null when
	 * nothing matches or on any error. A null diffType or lang_type counts as an error, since its
	 * name() call throws inside the try.
	 */
	public WordStaticBoardRawData getBoardData(final int boardNum, final WordDifficultyType diffType, final WordLanguageType lang_type) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		
		WordStaticBoardRawData board = null;
		try {
			conn = databaseStatics.openConnection(true);
			statement = conn.createStatement();
			rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + boardNum 
					+ " AND diff_type = '" + diffType.name() + "' AND lang_type = '" + lang_type.name() + "' ;" );
			if (rs.next()) {
				board = readBoardFromRs(rs);
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_STATICS_GET_BOARD_DATA_FROM_ID", "BoardNum: " + boardNum, e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { /** nothing **/ }
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			try { databaseStatics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
		
		return board;
	}
	
	public int getBoardCount(final WordDifficultyType diffType, final WordLanguageType lang_type) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		
		int boardCount = 0;
		try {
			conn = databaseStatics.openConnection(true);
			statement = conn.createStatement();
			// COUNT(*) always yields one row, so boardCount stays 0 only when no board matches or
			// the query fails.
			rs = statement.executeQuery("SELECT COUNT(*) FROM " + TABLE_TYPE.tableName + " WHERE diff_type = '" + diffType.name() + "' AND lang_type = '" + lang_type.name() + "' ;" );
			if (rs.next()) {
				boardCount = rs.getInt(1);
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_STATICS_GET_BOARD_COUNT_OF_THEME", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { /** nothing **/ }
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			try { databaseStatics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
		
		return boardCount;
	}
	
	/**
	 * Returns the raw category_id rather than a mapped type. A result of 0 means no matching board
	 * or a failed query, unless a board is stored with category id 0.
	 */
	public int getBoardCategory(final int boardNum, final WordDifficultyType diffType, final WordLanguageType langType) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		
		int categoryId = 0;
		try {
			conn = databaseStatics.openConnection(true);
			statement = conn.createStatement();
			rs = statement.executeQuery("SELECT category_id FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + boardNum 
					+ " AND diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name() + "' ;" );
			if (rs.next()) {
				categoryId = rs.getInt(1);
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_STATICS_GET_BOARD_CATEGORY_OF_THEME", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { /** nothing **/ }
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			try { databaseStatics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
		
		return categoryId;
	}
	
}
