/*
 * Reads and writes the single-row version table of either the static or the dynamic database,
 * chosen once by the constructor flag. Connections are routed to whichever database object matches
 * the table type, so the other reference may be null. createTable runs on the caller's connection:
 * the dynamic table gets a fixed version row written directly, while the static table is filled
 * from its CSV through WordDatabaseStatics.populateTable with an insert callback.
 * getCurrentVersion opens and closes its own auto-commit connection and reports -1 when nothing
 * can be read.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.SqlInsertExecution;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.database.WordDatabaseStatics;
import com.selvavex.braingame.model.type.WordDatabaseTableType;
import com.selvavex.braingame.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WordBothVersionDAO {
	private final WordGame wordGame;
	private final WordDatabaseStatics databaseStatics;
	private final WordDatabaseDynamics databaseDyn;
	private final WordDatabaseTableType tableType;
	
	public WordBothVersionDAO(WordGame wordGame, WordDatabaseStatics databaseStatics, WordDatabaseDynamics databaseDyn, boolean isStatic) {
		this.wordGame = wordGame;
		this.databaseStatics = databaseStatics;
		this.databaseDyn = databaseDyn;

		if(isStatic){
			tableType = WordDatabaseTableType.STATIC_DB_VERSION;			
		}else{
			tableType = WordDatabaseTableType.DYN_DB_VERSION;
		}
	}
	
	/**
	 * Relies on the constructor having received a non-null database for the chosen side; the other
	 * side is never touched.
	 */
	private Connection openDatabaseConnection(boolean isAutoCommit){
		Connection conn = null;
		if(tableType.isStatic()){
			conn = databaseStatics.openConnection(isAutoCommit);			
		}else{
			conn = databaseDyn.openConnection(isAutoCommit);
		}
		return conn;
	}
	
	private void closeDatabaseConnection(Connection conn){
		if(tableType.isStatic()){
			databaseStatics.closeConnection(conn);
		}else{
			databaseDyn.closeConnection(conn);
		}
	}
	
	/**
	 * Returns the db_version of the first row, or -1 when the table is empty, missing, or any
	 * error occurs. For example, reading before createTable has run fails with an SQLException and
	 * yields -1 without a log entry.
	 */
	public int getCurrentVersion() {
		Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        String sql;
        try {
        	conn = openDatabaseConnection(true);
            statement = conn.createStatement();
            sql = "SELECT * FROM " + tableType.tableName + " ; ";
            rs = statement.executeQuery(sql);
            
            // Stays -1 if the query returns no rows.
            int ver = -1;
			if (rs.next()) {
				//simple version table, only one row. just read the version and return it
				ver = rs.getInt("db_version");
			}
            return ver;
        } catch (SQLException sqlexcept) {
        	//this one is expected to happen (e.g. table missing), so it is not logged
        } catch (Exception e) {
            WordErrorManager.logHandledException("SQL_CURR_VER", "DB Table: "+tableType.name(), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                }catch (Exception e) {}
            }

            if (statement != null) {
                try {
                    statement.close();
                }catch (Exception e) {}
            }

            try {
            	closeDatabaseConnection(conn);
            }catch (Exception e) {}
        }
        // Reached only when an exception was caught, since the try block returns on success.
        return -1;
    }

	
	/**
	 * Runs on the caller's connection and does not close it; exceptions from CREATE TABLE
	 * propagate so the database's create method can delete and rethrow. The static branch uses the
	 * same statement for populateTable and closes it only afterward.
	 */
	public void createTable(Connection conn) throws Exception {
		String sql = "CREATE TABLE "+tableType.tableName+" (_id INTEGER PRIMARY KEY, db_version INTEGER )";
        Statement statement = conn.createStatement();
        statement.execute(sql);

        //depending on whether its static or dynamic it will do something different
        //dynamic will insert the 1 row right here
        //if this is a static table - insert the new version (get new version from csv)
        if(!tableType.isStatic()){
        	// Closed first because insertVersionDynamic creates its own statement on the same
        	// connection.
        	statement.close();
        	insertVersionDynamic(conn);
        }else{
        	databaseStatics.populateTable(statement, tableType, new SqlInsertExecution() {
				@Override
				public void execInsert(WordDatabaseTableType tableType, String[] fields, Statement statement) {
					// The first CSV field is the version; a non-integer value throws
					// NumberFormatException, which populateTable catches and prints, leaving the
					// table empty.
					int ver = Integer.parseInt(fields[0]);

					ValuePairs values = new ValuePairs();
					values.put("db_version", ver);
					try {
						statement.executeUpdate("INSERT INTO "+tableType.tableName+" ("+values.getColumns()+") VALUES ("+values.getValues()+") ");
					} catch (SQLException e) {
						WordErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: "+tableType.tableName, e);
					}
				}
			});
        	statement.close();
        }

	}
	
	/**
	 * Rewrites the same fixed row as table creation, so the stored dynamic version is 1 after
	 * every call.
	 */
	public void updateVersionDynamic(Connection conn) {
		insertVersionDynamic(conn);
	}
	//TODO migrations are hard coded here, can change this (if ever did migration)
	private void insertVersionDynamic(Connection conn) {
		 Statement statement = null;
        try {
            statement = conn.createStatement();
                        
            //--easier to empty it (all the rows!) and re-write row 1 again.
            statement.executeUpdate("DELETE FROM " + tableType.tableName + " ; ");
            
            // _id is not given, so only db_version is set; the preceding DELETE keeps this the
            // only row, which getCurrentVersion reads.
            statement.executeUpdate("INSERT INTO " + tableType.tableName + " ( db_version ) VALUES ( '1' ); ");
        }catch (Exception e) {
	        WordErrorManager.logHandledException("DB_INSERT_CURRENT_DYN_VER_EXCEPT", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                }catch (Exception e) {}
            }
        }
	}

}
