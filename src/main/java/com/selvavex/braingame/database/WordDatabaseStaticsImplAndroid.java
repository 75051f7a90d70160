/*
 * Opens JDBC connections to the static game database the same way the dynamic database does. The
 * jdbc:sqldroid: URL is built once through
 * WordDatabaseDynamicsImplAndroid.makeFullPathWithProtocol and then cached. A previous connection
 * still recorded in lastConnection is logged as a leak, here without the caller's name.
 */
package com.selvavex.braingame.database;

import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.WordAndroidActivity;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.WordDatabaseStatics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class WordDatabaseStaticsImplAndroid extends WordDatabaseStatics {

    private final WordAndroidActivity baseActivity;
    private String databaseAbsolutePathWithProtocol;

    public WordDatabaseStaticsImplAndroid(WordAndroidActivity baseActivity) {
        super(baseActivity.wordGame);
        this.baseActivity = baseActivity;
    }

    @Override
    public Connection openConnection(boolean autoCommitParam) {

        if (lastConnection != null) {
            WordErrorManager.logHandledException("OPEN_CONN_STATIC_DB_LEAK");
        }
        try {

            if (this.databaseAbsolutePathWithProtocol == null) {
                this.databaseAbsolutePathWithProtocol = WordDatabaseDynamicsImplAndroid.makeFullPathWithProtocol(baseActivity, DATABASE_STATICS_NAME);
                Gdx.app.log(getClass().getName(), "DB URL initialized: " + this.databaseAbsolutePathWithProtocol);
            }

            // Cleared first so a failed connect leaves lastConnection null rather than pointing at
            // the earlier connection.
            lastConnection = null;
            Class.forName("org.sqldroid.SQLDroidDriver");

            Properties queryExecuteProps = new Properties();
            // Asks SQLite to create the database file if it does not exist yet.
            queryExecuteProps.put("AdditionalDatabaseFlags", SQLiteDatabase.CREATE_IF_NECESSARY);

            lastConnection = DriverManager.getConnection(databaseAbsolutePathWithProtocol, queryExecuteProps);
            try {
                // Auto-commit errors are only logged; the opened connection is returned anyway.
                lastConnection.setAutoCommit(autoCommitParam);
            } catch (Exception e) {
                Gdx.app.log(getClass().getName(), "createDatabaseAndTables: auto commit except: ", e);
            }

        } catch (Exception e) {
            WordErrorManager.logHandledException("DB_GET_CONN_EXCEPTION", e);
            // Null signals any driver or connection failure to the caller.
            return null;
        }

        return lastConnection;
    }

}
