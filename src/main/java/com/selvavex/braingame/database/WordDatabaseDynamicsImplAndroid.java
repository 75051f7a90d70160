/*
 * Opens JDBC connections to the dynamic game database through the SQLDroid driver, building the
 * jdbc:sqldroid: URL on the first open and reusing it afterwards. Before each open it checks the
 * inherited lastConnection field and logs a leak if a previous connection is still recorded. It
 * also remembers the caller of each open, so the leak message names where the earlier connection
 * came from. The static-database counterpart reuses makeFullPathWithProtocol to build its own URL.
 */
package com.selvavex.braingame.database;

import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.WordAndroidActivity;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.util.WordUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class WordDatabaseDynamicsImplAndroid extends WordDatabaseDynamics {

    private final WordAndroidActivity baseActivity;
    private String databaseAbsolutePathWithProtocol;

    private String lastChainString;

    public WordDatabaseDynamicsImplAndroid(WordAndroidActivity baseActivity) {
        super(baseActivity.wordGame);
        this.baseActivity = baseActivity;
    }

    /**
     * Builds the URL by prefixing the absolute file path, e.g. a file at /x/dyn.db becomes
     * jdbc:sqldroid:/x/dyn.db; parent directories are created first so the driver can create the
     * file there.
     */
    public static String makeFullPathWithProtocol(WordAndroidActivity baseActivity, String dbName) {

        File defaultDbFilePath = baseActivity.wordGame.runtimeManager.getDatabaseFile(dbName);
        try {
            // Failures here, including the NullPointerException from a path with no parent, are
            // only logged; the URL is still returned.
            defaultDbFilePath.getParentFile().mkdirs();
        } catch (Exception e) {
            baseActivity.log(WordDatabaseDynamicsImplAndroid.class.getName(), "Except creating parent dirs for DB: ", e);
        }
        String protocol = "jdbc:sqldroid:";
        String absoluteDbPath = defaultDbFilePath.getAbsolutePath();
        String returnString = protocol + absoluteDbPath;
        return returnString;
    }

    @Override
    public Connection openConnection(boolean autoCommitParam) {

        if (lastConnection != null) {
            WordErrorManager.logHandledException("OPEN_CONN_DYN_DB_LEAK", "Last Chain: " + lastChainString);
        }

        // Stored after the leak check, so a later leak message names the caller that opened the
        // connection still being held.
        lastChainString = WordUtil.getCallerMethodName();

        try {

            if (this.databaseAbsolutePathWithProtocol == null) {
                this.databaseAbsolutePathWithProtocol = makeFullPathWithProtocol(baseActivity, DATABASE_DYNAMICS_NAME);
                Gdx.app.log(getClass().getName(), "DB URL initialized: " + this.databaseAbsolutePathWithProtocol);
            }

            // Cleared before connecting so that a failed getConnection leaves no earlier
            // connection recorded.
            lastConnection = null;

            Class.forName("org.sqldroid.SQLDroidDriver");
            Properties queryExecuteProps = new Properties();
            // Lets SQLite create the database file on first open instead of failing when it is
            // missing.
            queryExecuteProps.put("AdditionalDatabaseFlags", SQLiteDatabase.CREATE_IF_NECESSARY);

            lastConnection = DriverManager.getConnection(databaseAbsolutePathWithProtocol, queryExecuteProps);
            // A failure to set auto-commit is only logged; the connection is still returned with
            // whatever commit mode it already had.
            try {
                lastConnection.setAutoCommit(autoCommitParam);
            } catch (Exception e) {
                Gdx.app.log(getClass().getName(), "createDatabaseAndTables: auto commit except: ", e);
            }

        } catch (Exception e) {
            WordErrorManager.logHandledException("DB_GET_CONN_EXCEPTION", e);
            // Callers get null on any failure to load the driver or connect, so they must check
            // the result.
            return null;
        }

        return lastConnection;
    }

}
