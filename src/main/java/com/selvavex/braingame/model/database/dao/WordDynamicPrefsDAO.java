/*
 * Stores named preferences in a table of the dynamic database, where each row holds a name with an
 * integer value and a text value. setPrefValue writes both values for a name, and the two getters
 * each read one of them back. The getters fall back to the caller's default when no row matches or
 * the read fails. Every method opens and closes its own connection and logs errors rather than
 * throwing them.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.type.WordDatabaseTableType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class WordDynamicPrefsDAO {

	private static final WordDatabaseTableType TABLE_TYPE = WordDatabaseTableType.DYN_PREFERENCES;
	
	private final WordGame wordGame;
	private final WordDatabaseDynamics databaseDynamics;
	
	public WordDynamicPrefsDAO(final WordGame wordGame, final WordDatabaseDynamics databaseDynamics) {
		this.wordGame = wordGame;
		this.databaseDynamics = databaseDynamics;
	}
	
	/**
	 * Builds the table on the caller's connection. pref_name has no uniqueness rule, which
	 * setPrefValue covers by deleting before it inserts.
	 */
	public void createTable(final Connection conn) throws Exception {
		final String CREATE_TABLE = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, "
				+ "pref_name TEXT, pref_value_int INTEGER, pref_value_text TEXT ) ";
		
		final Statement statement = conn.createStatement();
		statement.execute(CREATE_TABLE);
		statement.close();
	}	

	public void setPrefValue(final String prefName, final long prefValInt, final String prefValText) {
		Connection conn = null;
		PreparedStatement statement = null;
		
		try {
			conn = databaseDynamics.openConnection(true);
			// Removing the name's existing rows first keeps at most one row per name, as long as
			// all writes go through this method.
			statement = conn.prepareStatement("DELETE FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ");
			statement.setString(1, String.valueOf(prefName));
			statement.executeUpdate();
			// The delete statement is closed here because the finally block closes only the
			// statement the variable holds last.
			statement.close();
			statement = conn.prepareStatement("INSERT INTO " + TABLE_TYPE.tableName + " ( pref_name, pref_value_int, pref_value_text ) "
					+ "VALUES ( ?, ?, ? ) ");
			// String.valueOf turns a null name or text into the string "null". So
			// setPrefValue("x", 5, null) stores "null" as text, and getPrefValueText("x", "d")
			// then returns "null", not "d".
			statement.setString(1, String.valueOf(prefName));
			statement.setLong(2, prefValInt);
			statement.setString(3, String.valueOf(prefValText));
			statement.executeUpdate();
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_PREFS_SET_VALUE_EXCEPT", e);
		} finally {
			if (statement != null) try { statement.close(); } catch (Exception e) { }
			try { databaseDynamics.closeConnection(conn); } catch (Exception e) { }
		}
	}

	public long getPrefValueInt(final String prefName, final long defaultVal) {
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		long prefValueInt = defaultVal;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.prepareStatement("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ");
			statement.setString(1, String.valueOf(prefName));
			rs = statement.executeQuery();
			// Only the first matching row is read. With no row prefValueInt keeps defaultVal, so
			// getPrefValueInt("x", 7) on an empty table returns 7.
			if (rs.next()) {
				// A SQL NULL in pref_value_int reads as 0 under JDBC getLong.
				prefValueInt = rs.getLong("pref_value_int");
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_PREFS_GET_INT_EXCEPT", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { }
			if (statement != null) try { statement.close(); } catch (Exception e) { }
			try { databaseDynamics.closeConnection(conn); } catch (Exception e) { }
		}
		
		return prefValueInt;
	}
	
	public String getPrefValueText(final String prefName, final String defaultVal) {
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		String prefValueText = defaultVal;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.prepareStatement("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ");
			statement.setString(1, String.valueOf(prefName));
			rs = statement.executeQuery();
			// This is the same lookup as getPrefValueInt but on the text column. A stored SQL NULL
			// comes back as null, not as defaultVal.
			if (rs.next()) {
				prefValueText = rs.getString("pref_value_text");
			}
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_PREFS_GET_TEXT_EXCEPT", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { }
			if (statement != null) try { statement.close(); } catch (Exception e) { }
			try { databaseDynamics.closeConnection(conn); } catch (Exception e) { }
		}
		
		return prefValueText;
	}

	
}
