/*
 * Keeps header rows in the dynamic save database, keyed by board number, difficulty and language,
 * each holding a best time and the seconds played in the current match. Each method except
 * createTable opens its own connection through the shared WordDatabaseDynamics and runs one SQL
 * string built by concatenation. It then closes the result set, statement and connection, ignoring
 * errors from those closes. Failures are logged through WordErrorManager instead of thrown, so
 * callers get a default header or a write that did nothing. createTable works on a connection the
 * caller supplies and lets its errors propagate.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.entity.WordBoardDynamicHeaderRawData;
import com.selvavex.braingame.model.type.WordDatabaseTableType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WordDynamicBoardHeaderDAO {

	/**
	 * Every read and write here filters on the same three columns, board_num, diff_type and
	 * lang_type, which together form the key of a header row.
	 */
	private static final WordDatabaseTableType TABLE_TYPE = WordDatabaseTableType.DYN_SAVE_HEADER;

	private final WordGame wordGame;
	private final WordDatabaseDynamics databaseDynamics;

	public WordDynamicBoardHeaderDAO(WordGame wordGame, WordDatabaseDynamics databaseDynamics) {
		this.wordGame = wordGame;
		this.databaseDynamics = databaseDynamics;
	}

	/**
	 * Runs on the caller's connection and does not close it; SQL errors are thrown to the caller,
	 * for example when the table already exists, since the statement has no IF NOT EXISTS.
	 */
	public void createTable(Connection conn) throws Exception {
		// The two enums are stored as TEXT holding their name(), which readDynHeaderFromRs turns
		// back into enum values with fromName.
		String createTable = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, " + "board_num INTEGER, " + "diff_type TEXT, " + "lang_type TEXT,"
			+ "best_time_secs INTEGER, " + "current_time_secs INTEGER " + ")";

		Statement statement = conn.createStatement();
		statement.execute(createTable);
		statement.close();
	}

	public WordBoardDynamicHeaderRawData getBoardDynHeaderDataBySeqNum(int boardNum, WordDifficultyType diffType, WordLanguageType langType) {
		// This default is returned when no row matches or the query fails: the requested key with
		// both times at 0, so this method never returns null.
		WordBoardDynamicHeaderRawData dynHeader = new WordBoardDynamicHeaderRawData(boardNum, diffType, langType, 0, 0);

		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			// boardNum goes into the SQL as a bare integer and the enum names go inside single
			// quotes, for example WHERE board_num = 3 AND diff_type = '<name>' AND lang_type =
			// '<name>'.
			rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '"
				+ langType.name() + "' " + ";");
			
			// Only the first matching row is read; the break ends the loop after one row, so any
			// further rows with the same key are ignored.
			while (rs.next()) {
				dynHeader = this.readDynHeaderFromRs(rs);
				break;
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_DYN_GET_DYN_HEADER_DATA_FROM_ID", "boardNum: " + boardNum, e);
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
			// closeConnection is called even when openConnection failed and conn is still null.
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception e2) {
			}
		}
		return dynHeader;
	}

	private WordBoardDynamicHeaderRawData readDynHeaderFromRs(ResultSet rs) throws SQLException {
		// Columns are read by name, so their order in the table does not matter; current_time_secs
		// is passed to the constructor before best_time_secs.
		final int board_num = rs.getInt("board_num");
		final WordDifficultyType diff_type = WordDifficultyType.fromName(rs.getString("diff_type"));
		final WordLanguageType lang_type = WordLanguageType.fromName(rs.getString("lang_type"));
		final int current_time_secs = rs.getInt("current_time_secs");
		final int best_time_secs = rs.getInt("best_time_secs");

		return new WordBoardDynamicHeaderRawData(board_num, diff_type, lang_type, current_time_secs, best_time_secs);
	}

	public void saveBoardHeader(WordBoardDynamicHeaderRawData matchDynHeaderRaw) {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			// Deleting any existing row for the key before inserting makes this a replace: a
			// second save for the same board, difficulty and language overwrites the first instead
			// of adding a second row.
			statement.executeUpdate("DELETE FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + matchDynHeaderRaw.boardNum + " AND diff_type = '"
				+ matchDynHeaderRaw.diffType.name() + "' AND lang_type = '" + matchDynHeaderRaw.langType.name() + "' ; ");

			// One ValuePairs supplies both the column list and the value list for the INSERT, so
			// every column named here must also exist in createTable.
			ValuePairs values = new ValuePairs();
			values.put("board_num", matchDynHeaderRaw.boardNum);
			values.put("diff_type", matchDynHeaderRaw.diffType.name());
			values.put("lang_type", matchDynHeaderRaw.langType.name());
			values.put("current_time_secs", matchDynHeaderRaw.currentMatchSecondsPlayed);
			values.put("best_time_secs", matchDynHeaderRaw.bestTimeSeconds);
			statement.executeUpdate("INSERT INTO " + TABLE_TYPE.tableName + " (" + values.getColumns() + ") VALUES " + "("
				+ values.getValues() + ") ");
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_DYN_ERR_SAVE_BOARD_HEADER", e);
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

	public void saveFinishedMatchDataTime(int boardNum, WordDifficultyType diffType, WordLanguageType langType, int finishedTimeSeconds) {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			// Sets best_time_secs to the given time with no comparison against the stored value;
			// if no header row exists for the key, the update changes nothing.
			statement.executeUpdate("UPDATE " + TABLE_TYPE.tableName + " SET best_time_secs = " + finishedTimeSeconds + "  WHERE board_num = " + boardNum + " AND diff_type = '"
				+ diffType.name() + "' AND lang_type = '" + langType.name() + "'  ; ");
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_DYN_ERR_UPDATE_BOARD_HEADER", e);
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

	public void clearCurrentMatchInfo(int boardNum, WordDifficultyType diffType, WordLanguageType langType) {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			// Resets only current_time_secs to 0; best_time_secs keeps its stored value.
			statement.executeUpdate("UPDATE " + TABLE_TYPE.tableName + " SET current_time_secs = 0  WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name()
				+ "' AND lang_type = '" + langType.name() + "'  ; ");
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_DYN_ERR_CLEAR_COMPLETED_MATCH_HEADER", e);
		}
		// This cleanup follows the try/catch instead of sitting in a finally, and it still runs
		// after the catch has logged any Exception.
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
