/*
 * Keeps the owned in-app purchase items in one table of the dynamic database, storing each item as
 * its enum name in the iap_sku column and mapping it back on read. Each method that touches the
 * database opens its own connection through databaseDynamics and closes it in a finally block.
 * setOwnedIaps and resetOwnedIaps write the table, and getOwnedIaps reads it. The two purchase
 * checks build on that read, with a debug override for ad removal.
 */
package com.selvavex.braingame.model.database.dao;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.type.WordDatabaseTableType;
import com.selvavex.braingame.model.type.WordIapPurchasableItemType;
import com.selvavex.braingame.model.type.WordIapUnlockableFeatureType;
import com.selvavex.braingame.util.ValuePairs;
import com.selvavex.braingame.util.WordConfigDebug;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class WordDynamicOwnedIAPsDAO {

	private final WordGame wordGame;
	private final WordDatabaseDynamics databaseDynamics;
	
	public WordDynamicOwnedIAPsDAO(final WordGame wordGame, final WordDatabaseDynamics databaseDynamics) {
		this.wordGame = wordGame;
		this.databaseDynamics = databaseDynamics;
	}

	/**
	 * Builds the table on the caller's connection and leaves that connection open. iap_sku has no
	 * uniqueness rule, so the same name can sit in several rows.
	 */
	public void createTable(final Connection conn) throws Exception {
		final String createTable = "CREATE TABLE " + WordDatabaseTableType.DYN_OWNED_IAPS.tableName + " ( _id INTEGER PRIMARY KEY, iap_sku TEXT )";
		final Statement statement = conn.createStatement();
		statement.execute(createTable);
		statement.close();
	}
	
	/**
	 * Returns a fresh list built row by row. On an SQLException the rows read so far are still
	 * returned, so an empty list can mean nothing is owned or that the read failed.
	 */
	public List<WordIapPurchasableItemType> getOwnedIaps() {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		final List<WordIapPurchasableItemType> ownedIapsList = new ArrayList<WordIapPurchasableItemType>();
		
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			rs = statement.executeQuery("SELECT * FROM " + WordDatabaseTableType.DYN_OWNED_IAPS.tableName + " ; " );
			
			while (rs.next()) {
				final WordIapPurchasableItemType iapElem = readFromRs(rs);
				// A stored name that readFromRs cannot map gives null; that row is logged and left
				// out, so the returned list never holds null.
				if (iapElem != null) {
					ownedIapsList.add(iapElem);
				} else {
					WordErrorManager.logHandledException("DB_OWNED_IAPS_NULL_ELEM");
				}
			}
		} catch (SQLException e) {
			// Only SQLException is caught here. Any other exception leaves the method once the
			// finally block has closed the resources.
			WordErrorManager.logHandledException("DB_OWNED_IAPS_EXCEPT", e);
		} finally {
			// Resources close in reverse order of opening, and each close swallows its own error
			// so the connection is still handed back.
			if (rs != null) try { rs.close(); } catch (Exception e) { /** nothing **/ }
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			try { databaseDynamics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
		return ownedIapsList;
	}
	
	private WordIapPurchasableItemType readFromRs(final ResultSet rs) throws SQLException {
		final String iap_sku_name = rs.getString("iap_sku");
		return WordIapPurchasableItemType.fromName(iap_sku_name);
	}
	
	// replaces the stored list with the given items
	public void setOwnedIaps(final List<WordIapPurchasableItemType> purchasedItems) {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			
			// Every row is deleted before the inserts. After a run with no error the table holds
			// the non-null items of purchasedItems, duplicates included: [A, null, A] leaves two
			// rows for A.
			statement.executeUpdate("DELETE FROM " + WordDatabaseTableType.DYN_OWNED_IAPS.tableName + " ; ");
			
			for (final WordIapPurchasableItemType ownedItem : purchasedItems) {
				if (ownedItem != null) {
					final ValuePairs values = new ValuePairs();
					values.put("iap_sku", ownedItem.name());
					statement.executeUpdate("INSERT INTO " + WordDatabaseTableType.DYN_OWNED_IAPS.tableName + " (" + values.getColumns() + ")"
							+ " VALUES " + "(" + values.getValues() + ") ");
				}
			}
		} catch (Exception e) {
			// Any failure is logged and not rethrown. This includes a null purchasedItems list,
			// which fails at the loop after the DELETE has run.
			WordErrorManager.logHandledException("DB_ERR_SET_OWNED_IAPS", e);
		} finally {
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			try { databaseDynamics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
	}
	
	public void resetOwnedIaps() {
		Connection conn = null;
		Statement statement = null;
		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			statement.executeUpdate("DELETE FROM " + WordDatabaseTableType.DYN_OWNED_IAPS.tableName + " ; ");
		} catch (Exception e) {
			WordErrorManager.logHandledException("DYN_RESET_OWNED_IAPS_EXCEPT", e);
		} finally {
			if (statement != null) try { statement.close(); } catch (Exception e) { /** nothing **/ }
			try { databaseDynamics.closeConnection(conn); } catch (Exception e) { /** nothing **/ }
		}
	}
	
	/**
	 * Reads the whole table once per call and returns true on the first owned item containing the
	 * feature. A null feature gives false without touching the database.
	 */
	public boolean isFeaturePurchased(final WordIapUnlockableFeatureType searchedFeatureType) {
		boolean purchased = false;
		if (searchedFeatureType != null) {
			final List<WordIapPurchasableItemType> ownedIaps = getOwnedIaps();
			for (final WordIapPurchasableItemType ownedIapType : ownedIaps) {
				if (ownedIapType.containsFeature(searchedFeatureType)) {
					purchased = true;
					break;
				} 
			}
			// The debug flag is consulted only for REMOVE_ADS, and only when no owned item already
			// grants it.
			if (!purchased && searchedFeatureType == WordIapUnlockableFeatureType.REMOVE_ADS) {
				if (WordConfigDebug.is_FORCE_REMOVE_ADS()) {
					purchased = true;
				}
			}
		}
		return purchased;
	}
	
	public boolean isItemPurchased(final WordIapPurchasableItemType searchedItemType) {
		boolean purchased = false;
		// For word_remove_ads_v1 a set debug flag skips the database read. Any other item is
		// matched by enum identity, so a failed read gives false.
		if (searchedItemType == WordIapPurchasableItemType.word_remove_ads_v1 && WordConfigDebug.is_FORCE_REMOVE_ADS()) {
			purchased = true;
		} else {
			final List<WordIapPurchasableItemType> ownedIaps = getOwnedIaps();
			for (final WordIapPurchasableItemType ownedIapType : ownedIaps) {
				if (ownedIapType == searchedItemType) {
					purchased = true;
					break;
				} 
			}
		}
		return purchased;
	}
	
}
