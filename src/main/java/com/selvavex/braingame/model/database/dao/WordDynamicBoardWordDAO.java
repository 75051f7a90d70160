/*
 * Stores the words placed on a saved board, one row per word holding its id, start position,
 * distance and angle, keyed by board number, difficulty and language. saveBoardWord adds rows one
 * at a time, getBoardDynWordData reads every row for a key, and deleteWordsOfCompletedMatch
 * removes them all at once. Each of these opens and closes its own connection through the shared
 * WordDatabaseDynamics and logs failures through WordErrorManager instead of throwing. createTable
 * alone uses a connection the caller supplies and throws its errors.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.entity.WordBoardDynamicWordRawData;
import com.selvavex.braingame.model.type.WordDatabaseTableType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class WordDynamicBoardWordDAO {

	/**
	 * Uses the same key columns as the header table, so a board's words and its header row are
	 * found with the same three values.
	 */
	private static final WordDatabaseTableType TABLE_TYPE = WordDatabaseTableType.DYN_SAVE_ELEMENT;

	private final WordGame wordGame;
	private final WordDatabaseDynamics databaseDynamics;

	public WordDynamicBoardWordDAO(WordGame wordGame, WordDatabaseDynamics databaseDynamics) {
		this.wordGame = wordGame;
		this.databaseDynamics = databaseDynamics;
	}

	/**
	 * The caller owns the connection, which is not closed here; SQL errors propagate, including
	 * when the table already exists.
	 */
	public void createTable(Connection conn) throws Exception {
		String createTable = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, " + "board_num INTEGER, " + "diff_type TEXT, " + "lang_type TEXT, "
			+ "word_id INTEGER, " + "start_pos_x INTEGER, " + "start_pos_y INTEGER, " + "distance INTEGER, " + "angle INTEGER " + ")";

		Statement statement = conn.createStatement();
		statement.execute(createTable);
		statement.close();
	}

	/**
	 * Returns an empty list when no row matches; the query has no ORDER BY, so the list follows
	 * whatever row order the database yields.
	 */
	public List<WordBoardDynamicWordRawData> getBoardDynWordData(int boardNum, WordDifficultyType diffType, WordLanguageType langType) {

		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		List<WordBoardDynamicWordRawData> wordsList = new ArrayList<WordBoardDynamicWordRawData>();
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '"
				+ langType.name() + "'  ;");

			while (rs.next()) {
				final WordBoardDynamicWordRawData word = this.readDynWordFromRs(rs);
				wordsList.add(word);
			}
		} catch (Exception e) {
			// Rows read before an error stay in the list, so a failure partway through returns a
			// partial list rather than an empty one.
			WordErrorManager.logHandledException("DB_DYN_GET_DYN_WORD_DATA_FROM_ID", "boardNum: " + boardNum, e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e2) {
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e2) {
				}
			}
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception e2) {
			}
		}

		return wordsList;
	}

	/**
	 * Each column is read by name and passed straight to the constructor; diff_type and lang_type
	 * hold enum names and are rebuilt with fromName.
	 */
	private WordBoardDynamicWordRawData readDynWordFromRs(ResultSet rs) throws SQLException {
		final int board_num = rs.getInt("board_num");
		final WordDifficultyType diff_type = WordDifficultyType.fromName(rs.getString("diff_type"));
		final WordLanguageType lang_type = WordLanguageType.fromName(rs.getString("lang_type"));
		final int word_id = rs.getInt("word_id");
		final int start_pos_x = rs.getInt("start_pos_x");
		final int start_pos_y = rs.getInt("start_pos_y");
		final int distance = rs.getInt("distance");
		final int angle = rs.getInt("angle");

		return new WordBoardDynamicWordRawData(board_num, diff_type, lang_type, word_id, start_pos_x, start_pos_y, distance, angle);
	}

	/**
	 * Only inserts, with no delete first: saving the same word twice for one key leaves two rows,
	 * and getBoardDynWordData returns both.
	 */
	public void saveBoardWord(WordBoardDynamicWordRawData matchDynWordRaw) {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			// One ValuePairs builds both the column list and the value list of the INSERT, so
			// every column named here must exist in createTable.
			ValuePairs values = new ValuePairs();
			values.put("board_num", matchDynWordRaw.boardNum);
			values.put("diff_type", matchDynWordRaw.diffType.name());
			values.put("lang_type", matchDynWordRaw.langType.name());
			values.put("word_id", matchDynWordRaw.wordId);
			values.put("start_pos_x", matchDynWordRaw.startXPos);
			values.put("start_pos_y", matchDynWordRaw.startYPos);
			values.put("distance", matchDynWordRaw.distance);
			values.put("angle", matchDynWordRaw.angle);

			statement.executeUpdate("INSERT INTO " + TABLE_TYPE.tableName + " (" + values.getColumns() + ") VALUES " + "(" + values.getValues() + ") ");
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_DYN_ERR_SAVE_BOARD_WORD", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e2) {
				}
			}
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Removes every word row for the key in one statement; a key with no rows deletes nothing and
	 * is not treated as an error.
	 */
	public void deleteWordsOfCompletedMatch(int boardNum, WordDifficultyType diffType, WordLanguageType langType) {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			statement.executeUpdate("DELETE FROM " + TABLE_TYPE.tableName + " WHERE  board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '"
				+ langType.name() + "'  ; ");
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_DYN_ERR_DEL_BOARD_WORD", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e2) {
				}
			}
			// closeConnection is called even when openConnection failed and conn is still null.
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception e2) {
			}
		}
	}

}
