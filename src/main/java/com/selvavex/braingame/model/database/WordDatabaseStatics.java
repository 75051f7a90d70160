/*
 * Builds the read-only word database from CSV files bundled under configs/.
 * createDatabaseAndTablesFromCSV deletes any existing database, opens one connection with
 * auto-commit off and creates each table, with the version table last. A DAO such as
 * WordBothVersionDAO then calls populateTable, which reads a CSV file line by line and hands each
 * row's fields to an SqlInsertExecution callback. getExpectedStaticDbVersion reads the version
 * stored in the bundled CSV, which can be compared with the one the version DAO reads back.
 * Subclasses supply openConnection.
 */
package com.selvavex.braingame.model.database;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.dao.WordBothVersionDAO;
import com.selvavex.braingame.model.database.dao.WordStaticBoardDefDAO;
import com.selvavex.braingame.model.database.dao.WordStaticWordDefDAO;
import com.selvavex.braingame.model.type.WordDatabaseTableType;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Statement;

public abstract class WordDatabaseStatics {
	public final static String DATABASE_STATICS_NAME = "wordstatics";
	public final static int DATABASE_VERSION = 1;
	
	protected final WordGame wordGame;
	
	/**
	 * closeConnection sets this back to null when it closes this same connection; otherwise it
	 * only logs.
	 */
	protected Connection lastConnection = null;

	public final WordBothVersionDAO dbVersionDAO;
	public final WordStaticBoardDefDAO staticBoardDAO;
	public final WordStaticWordDefDAO staticElementDAO;

	public WordDatabaseStatics(WordGame wordGame) {
		this.wordGame = wordGame;

		// The statics side passes null for the dynamics database, so this DAO must only route
		// connections here.
		this.dbVersionDAO = new WordBothVersionDAO(wordGame, this, null, true);
		this.staticBoardDAO = new WordStaticBoardDefDAO(wordGame, this);
		this.staticElementDAO = new WordStaticWordDefDAO(wordGame, this);
	}
	
    public abstract Connection openConnection(boolean isAutoCommit);


    /**
     * Splitting with limit -1 keeps trailing empty fields, so "3;" gives two fields ["3", ""] and
     * "a;;b" gives three; the field count check depends on this.
     */
    private String[] splitCSV(String line) {
        if (line == null) {
            return null; // eof
        }
        return line.split(";", -1);
    }
	/**
	 * Returns 0 when the file cannot be read, the first line is empty, its field count differs
	 * from csvNumFields, or its first field is not an integer (the parse error is caught below).
	 */
	public int getExpectedStaticDbVersion(){
		int ver = 0;
		
        int lineNum = 0;
		try {
	        FileHandle handle = Gdx.files.internal("configs/" + WordDatabaseTableType.STATIC_DB_VERSION.sourceFilename);
	        Reader reader = handle.reader();
	        BufferedReader buffReader = new BufferedReader(reader);
	        String line = buffReader.readLine();	       
	        if (line != null) {
	            if (line.length() > 0) {
	                String fields[] = splitCSV(line);
	                // lineNum is still 0 here, since only the first line is examined.
	                if (fields == null || fields.length != WordDatabaseTableType.STATIC_DB_VERSION.csvNumFields) {
	                	ver = 0;
	                    WordErrorManager.logHandledException("STATICS_GET_CSV_VERSION_FIELDS", "getCsvVer["+WordDatabaseTableType.STATIC_DB_VERSION+"] - Invalid number of fields! Line: " + lineNum);
	                } else {
	                	//only the first line of this table matters, its first field is the version
	                	ver = Integer.parseInt(fields[0]);
	                }
	            }
	            //consume the following line as well
	            line = buffReader.readLine();
	            // Any lines after the second are never read.
	            lineNum++;
	        }
	        buffReader.close();
	        reader.close();
		}catch (Exception e) {
			WordErrorManager.logHandledException("STATICS_GET_CSV_VERSION_EXCEPTION", e);
		}
		return ver;
	}
	
	/**
	 * Any failure while creating tables deletes the database again and rethrows as an unchecked
	 * exception, so no half-built database remains. Closing the connection in finally also commits
	 * the work, because closeConnection turns auto-commit back on.
	 */
	public final void createDatabaseAndTablesFromCSV() {
		try {
			//its OK to assume here we're creating the database and THESE ARE STATIC so no worry about deleting dynamic data
	        wordGame.runtimeManager.deleteDatabase(DATABASE_STATICS_NAME);
		} catch (Exception e) {
			WordErrorManager.logHandledException("DB_STATICS_ON_CREATE_PRE_DELETE_EXCEPTION", e);
		}

		Connection conn = null;
        try {
        	// With auto-commit off, all table creation and inserts are committed together when the
        	// connection is closed.
        	conn = openConnection(false);
        	
            Gdx.app.log(getClass().getName(), "createDatabaseAndTables: Creating STATIC tables");

            staticBoardDAO.createTable(conn);
            staticElementDAO.createTable(conn);
            
            //make this last (the version row is written to the static version table)
            dbVersionDAO.createTable(conn);
        } catch (Exception e) {
            WordErrorManager.logHandledException("DB_STATICS_ONCREATE_ERROR", e);
            
            //if this case is the case we have BIG PROBLEMS (fix might be to delete the DB and start over!)
			wordGame.runtimeManager.deleteDatabase(DATABASE_STATICS_NAME);
            throw new RuntimeException(e);
        } finally {
            closeConnection(conn);
        }
	}

	/**
	 * Clears the table, then inserts one row per non-empty CSV line through dbInsert, all on the
	 * caller's statement. A line with the wrong field count stops reading, but rows already
	 * inserted stay. Read and insert exceptions are printed, not thrown, so the caller cannot tell
	 * a partial load from a full one.
	 */
	public final void populateTable(Statement statement, final WordDatabaseTableType tableType, SqlInsertExecution dbInsert) {
		Reader reader = null;
		BufferedReader buffReader = null;
        
		String line;
        String[] fields = null;
        int lineNum = 0;
        try {
            FileHandle handle = Gdx.files.internal("configs/" + tableType.sourceFilename);
            reader = handle.reader();
            buffReader = new BufferedReader(reader);
            line = buffReader.readLine();
            
            //first delete all rows
            statement.executeUpdate("DELETE FROM " + tableType.tableName + " ; ");
            
            //then walk thru the entire text input from the class 'reader' object and read it line by line
            while (line != null) {
                // Blank lines are skipped but still counted in lineNum, so logged line numbers
                // match the file's line positions from 0.
                if (line.length() > 0) {

                    fields = splitCSV(line);
                    if (fields == null || fields.length != tableType.csvNumFields) {
                        WordErrorManager.logHandledException("POPULATE_STATIC_FIELDS_ERROR", "populateTable["+tableType+"] - Invalid number of fields! Line: " + lineNum + " Expected["+tableType.csvNumFields+"] Found["+fields.length+"]");
                        //print a stack trace for the bad line and stop reading (nothing is thrown)
                        new RuntimeException("populateTable[" + tableType + "] - Invalid number of fields! Line: " + lineNum + " Expected["+tableType.csvNumFields+"] Found["+fields.length+"]").printStackTrace();
                        // break leaves the loop normally, so the finally block still closes both
                        // readers.
                        break;
                    }

                    
                    //---the heart of the matter is here. on an insert.
                    dbInsert.execInsert(tableType, fields, statement);
                }
                line = buffReader.readLine();
                lineNum++;
            }
        } catch (Exception e) {
            // Swallowed here: createDatabaseAndTablesFromCSV continues and commits whatever was
            // inserted.
            e.printStackTrace();
        } finally {
            try {
                buffReader.close();
            } catch (Exception e0) {
            }

            try {
                reader.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
	}

    /**
     * Per JDBC, switching auto-commit back to true during a transaction commits it, so pending
     * inserts are written before close. Each step catches its own exception, so a failed commit
     * still lets the close run.
     */
    public final void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                if (!conn.getAutoCommit()) {
                    conn.setAutoCommit(true);
                }
            } catch (Exception e) {
                WordErrorManager.logHandledException("DB_CLOSING_CONN_COMMIT_EXCEPT", e);
            }

            try {
                conn.close();
            } catch (Exception e) {
                WordErrorManager.logHandledException("DB_CLOSE_CONN_EXCEPT", e);
            }
            
            // Matched by reference, not equality; closing any other connection leaves
            // lastConnection as it was.
            if (conn == lastConnection) {
                lastConnection = null;
            }else{
                Gdx.app.log(getClass().getName(), "closeConnection STATIC: Closed another connection (and not the lastConnection)");
            }
        }
    }

}
