package com.selvavex.braingame.model.database;

import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.dao.WordBothVersionDAO;
import com.selvavex.braingame.model.database.dao.WordDynamicBoardHeaderDAO;
import com.selvavex.braingame.model.database.dao.WordDynamicBoardWordDAO;
import com.selvavex.braingame.model.database.dao.WordDynamicOwnedIAPsDAO;
import com.selvavex.braingame.model.database.dao.WordDynamicPrefsDAO;
import com.selvavex.braingame.util.WordUtil;

import java.sql.Connection;

/**
 * Owns the DAOs of the dynamic database. Subclasses supply openConnection.
 */
public abstract class WordDatabaseDynamics {
	public final static String DATABASE_DYNAMICS_NAME = "worddyn";
	public final static int DATABASE_VERSION = 1;

	protected final WordGame wordGame;
	
	private String lastChainString;
	protected Connection lastConnection;

	public final WordBothVersionDAO dbVersionDAO;
	public final WordDynamicOwnedIAPsDAO iapsDAO;
	public final WordDynamicPrefsDAO prefsDAO;
	public final WordDynamicBoardHeaderDAO boardHeaderDAO;
	public final WordDynamicBoardWordDAO boardWordDAO;

	public WordDatabaseDynamics(WordGame wordGame) {
		this.wordGame = wordGame;
		
		this.dbVersionDAO = new WordBothVersionDAO(wordGame, null, this, false);
		this.iapsDAO = new WordDynamicOwnedIAPsDAO(wordGame, this);
		this.prefsDAO = new WordDynamicPrefsDAO(wordGame, this);
		this.boardHeaderDAO = new WordDynamicBoardHeaderDAO(wordGame, this);
		this.boardWordDAO = new WordDynamicBoardWordDAO(wordGame, this);
	}
	
	/**
	 * Drops the whole dynamic database first, so any existing dynamic data is lost. On failure it
	 * deletes the database again and rethrows.
	 */
	public final void createDatabaseAndTables() {
		try {
			//start from an empty database
			wordGame.runtimeManager.deleteDatabase(DATABASE_DYNAMICS_NAME);
		} catch (Exception e) {
			// Only logged, so creation still goes ahead when there is nothing to delete.
			WordErrorManager.logHandledException("DB_DYNAMICS_ON_CREATE_PRE_DELETE_EXCEPTION", e);
		}
		
		Connection conn = null;
        try {
        	// Autocommit is off, so the CREATEs are committed only when closeConnection switches
        	// autocommit back on.
        	conn = openConnection(false);
        	
            Gdx.app.log(getClass().getName(), "createDatabaseAndTables: Creating DYNAMIC tables");

            iapsDAO.createTable(conn);
            prefsDAO.createTable(conn);
            boardHeaderDAO.createTable(conn);
            boardWordDAO.createTable(conn);
            
            //make this last (the version row is written to the dynamic version table)
            dbVersionDAO.createTable(conn);
            
        } catch (Exception e) {
            WordErrorManager.logHandledException("DB_DYNAMICS_ON_CREATE_EXCEPTION", "Database Dynamics - Failed to create the tables, aborting", e);
            
            //if this case is the case we have BIG PROBLEMS (fix might be to delete the DB and start over!)
			wordGame.runtimeManager.deleteDatabase(DATABASE_DYNAMICS_NAME);
            throw new RuntimeException(e);
        } finally {
            closeConnection(conn);
        }
	}
	
    public abstract Connection openConnection(boolean isAutoCommit);

    
    /**
     * Null is ignored. Each step has its own catch, so close is still tried when resetting
     * autocommit fails.
     */
    public final void closeConnection(Connection conn) {
        if (conn != null) {
        	
        	//first change AutoCommit to true if necessary
            try {
                if (!conn.getAutoCommit()) {
                    // Under JDBC, turning autocommit on commits the open transaction. Work done on
                    // a non-autocommit connection is saved here.
                    conn.setAutoCommit(true);
                }
            } catch (Exception e) {
                WordErrorManager.logHandledException("DB_CLOSING_CONN_COMMIT_EXCEPT", e);
            }

            //now actually close it
            try {
                conn.close();
            } catch (Exception e) {
                WordErrorManager.logHandledException("DB_CLOSE_CONN_EXCEPT", e);
            }
            
            //now inform that we closed 'lastConnection' if that was the case
            if (conn == lastConnection) {
                lastConnection = null;
            }else{
            	if(lastConnection != null){
                	//for some reason we have a conn that was NOT the 'lastConnection'
                    Gdx.app.log(getClass().getName(), "closeConnection DYN: Closed non-last conn. Last Chain: "+lastChainString);
            	}
            }
            
            // Remembers the caller so the next mismatched close can name it in the log.
            lastChainString = WordUtil.getCallerMethodName();
        }
    }

	/**
	 * Runs one step per version from fromVersion to toVersion - 1. For example, 1 to 3 runs steps
	 * 1 and 2. If fromVersion >= toVersion, it does nothing.
	 */
	public void upgradeFromToVersions(final int fromVersion, final int toVersion) {
		for (int oldVer=fromVersion; oldVer<toVersion; oldVer++) {
			upgradeVersionToNext(oldVer);
		}
	}
	private void upgradeVersionToNext(int oldVersion){
		//one case per version step
		//TODO someday there may be migrations needed...
		switch (oldVersion) {
        case 1:
            //upgrade from 1 to 2
            break;
        // A version with no case is only logged, so the loop still moves on to later steps.
        default:
            WordErrorManager.logHandledException("DB_MIGR_UNIMPLEMENTED", "OldVer: "+oldVersion);
   }
	}

}
