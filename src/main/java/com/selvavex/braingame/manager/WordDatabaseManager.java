/*
 * Keeps game data in two databases. A static one serves board and word lookups, and a dynamic one
 * holds match progress, best times, preferences and owned purchases.
 * openDatabasesAndInitializeIfNeeded has to run first. It copies the bundled static database over
 * the on-device file, falls back to building it from CSVs, then creates or upgrades the dynamic
 * schema. After that, the match-saving methods read the shared wordGame.currentMatch and write
 * through the dynamic DAOs. Purchase sync compares the store's list with the saved one before
 * writing, then refreshes the UI on the main thread.
 */
package com.selvavex.braingame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.database.WordDatabaseDynamics;
import com.selvavex.braingame.model.database.WordDatabaseStatics;
import com.selvavex.braingame.model.entity.WordBoardDynamicHeaderRawData;
import com.selvavex.braingame.model.entity.WordBoardDynamicWordRawData;
import com.selvavex.braingame.model.entity.WordCurrentMatch;
import com.selvavex.braingame.model.entity.WordStaticBoardRawData;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.model.type.WordCategoryType;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordIapPurchasableItemType;
import com.selvavex.braingame.model.type.WordIapUnlockableFeatureType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.util.WordConfigDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WordDatabaseManager {

    /**
     * Both database objects come from the runtime manager when this object is built. Nothing here
     * opens them; that happens in openDatabasesAndInitializeIfNeeded.
     */
    private final WordGame wordGame;
    private final WordDatabaseStatics databaseStatics;
    private final WordDatabaseDynamics databaseDyn;

    /**
     * Set only on the last line of openDatabasesAndInitializeIfNeeded, so it stays false if
     * anything before that line throws.
     */
    private boolean isInitialized = false;


    public WordDatabaseManager(WordGame wordGame) {
        this.wordGame = wordGame;
        databaseStatics = wordGame.runtimeManager.buildDatabaseStatics();
        databaseDyn = wordGame.runtimeManager.buildDatabaseDyn();
    }


    public boolean readIsAdsRemovedFromDatabase() {
        // The debug flag skips the purchase lookup entirely, so ads count as removed even with no
        // stored purchase.
        if(WordConfigDebug.is_FORCE_REMOVE_ADS()) {
            return true;
        } else {
            return databaseDyn.iapsDAO.isFeaturePurchased(WordIapUnlockableFeatureType.REMOVE_ADS);
        }
    }


    /**
     * Three outcomes: a null list clears every saved purchase, a list that differs from the saved
     * one replaces it and triggers a UI refresh, and an unchanged list writes nothing and
     * refreshes nothing.
     */
    public void processOwnedItems(List<WordIapPurchasableItemType> allPurchasedItems) {

        //NULL LIST MEANS THERE ARE NO ITEMS PURCHASED
        if(allPurchasedItems == null) {
            databaseDyn.iapsDAO.resetOwnedIaps();

        //CHANGE MEANS NEW PURCHASES, SO WE UPDATE IT ON DATABASE
        } else if(hasOwnedItemsChanged(allPurchasedItems)) {
            databaseDyn.iapsDAO.setOwnedIaps(allPurchasedItems);

            //REFRESH UI
            wordGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    wordGame.onIapPurchaseUpdated();
                }
            });
        }
    }

    /**
     * Reports a change when the counts differ, or when some saved item is not found with == in the
     * new list. Only saved-to-new membership is checked, so order is ignored. Example: saved [A,
     * B] and new [B, A] give false, while saved [A] and new [A, B] give true by size alone.
     */
    private boolean hasOwnedItemsChanged(List<WordIapPurchasableItemType> newUpdatedOwnedSkusList) {

        // Starts true so both the size-mismatch path and the early return inside the loop report a
        // change.
        boolean changed = true;

        //GET CURRENT SAVED OWNED SKUS AND COMPARE TO CURRENT, TO SEE IF THERE WAS AN UPDATE
        List<WordIapPurchasableItemType> previouslySavedOwnedItems = getOwnedIaps();
        if(previouslySavedOwnedItems.size() == newUpdatedOwnedSkusList.size()) {

            boolean haveBeenIdentified;
            for(WordIapPurchasableItemType previousItem : previouslySavedOwnedItems) {
                haveBeenIdentified = false;
                for(WordIapPurchasableItemType newItem : newUpdatedOwnedSkusList) {
                    if(previousItem == newItem) {
                        haveBeenIdentified = true;
                    }
                }

                //IF AT LEAST ONE LINE HAS NOT BEEN IDENTIFYED, WE TAKE IT AS A CHANGED ITEMS LIST
                if(!haveBeenIdentified) {
                    return changed;
                }
            }

            // Reached only when every saved item was matched in the new list.
            changed = false;
        }

        return changed;
    }


    public List<WordIapPurchasableItemType> getOwnedIaps() {
        return databaseDyn.iapsDAO.getOwnedIaps();
    }


    public boolean isInitialized() {
        return isInitialized;
    }


    /**
     * Any exception from the version query is swallowed and yields -1, so callers get a negative
     * number instead of an error.
     */
    public int getStaticDbVersion() {
        int version = -1;

        try {
            version = databaseStatics.dbVersionDAO.getCurrentVersion();
        } catch(Exception e) {
        }

        return version;
    }


    /**
     * Same -1 fallback; openDatabasesAndInitializeIfNeeded treats a negative result as a dynamic
     * database that must be created from scratch.
     */
    public int getDynamicDbVersion() {
        int version = -1;

        try {
            version = databaseDyn.dbVersionDAO.getCurrentVersion();
        } catch(Exception e) {
        }

        return version;
    }



    /**
     * Must run before the other database methods here. The static file is overwritten from the
     * bundled asset on every call, while the dynamic file is kept across runs and only created or
     * upgraded.
     */
    public void openDatabasesAndInitializeIfNeeded() {

        //DELETE DB IN BETWEEN APP RUNS FOR TESTING (IN DEBUG MODE)
        if(WordConfigDebug.is_DELETE_DATABASE_DYNAMIC()) {
            Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: DELETING DYNAMIC DB");
            // Debug-only wipe of player progress, done before the dynamic version check further
            // down.
            wordGame.runtimeManager.deleteDatabase(WordDatabaseDynamics.DATABASE_DYNAMICS_NAME);
        }


        //*****STATIC DATABASE HANDLING*******
        //---------------------------------------

        //FORCE RE-DATABASE SETUP
        FileHandle srcStaticAssetFile = Gdx.files.internal("configs/wordstatics.db");
        // Parent directories are created first because FileOutputStream fails on a missing folder.
        // A mkdirs error is ignored here because a failed copy is caught and handled below.
        File destStaticsBkpFile = wordGame.runtimeManager.getDatabaseFile(WordDatabaseStatics.DATABASE_STATICS_NAME);
        try {destStaticsBkpFile.getParentFile().mkdirs();} catch (Exception e) {/*DO NOTHING*/}

        // Stays false unless the whole stream was copied without an exception, and decides the CSV
        // fallback.
        boolean copyFileSuccess = false;
        try (InputStream in = srcStaticAssetFile.read();
             OutputStream out = new FileOutputStream(destStaticsBkpFile)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each write uses only
            // the len bytes actually read into the 1024-byte buffer.
            while((len = in.read(buf)) > 0){out.write(buf, 0, len);}
            in.close();
            out.close();
            copyFileSuccess = true;

        } catch(Exception e) {Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: Failed to copy Statics DB ", e);}


        // Rebuilds the static database from CSV files when the asset copy failed, or on every run
        // in the debug mode that forces it.
        if(!copyFileSuccess || WordConfigDebug.is_DEBUG_REPLACE_STATIC_DATABASE_FROM_CSV()) {
            Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: CREATING DATABASE FROM CSVs!!!!!!!!!");
            databaseStatics.createDatabaseAndTablesFromCSV();
        }


        // A negative version (no readable version) creates all dynamic tables. An older version is
        // migrated from current to expected, and an equal or newer one is left as is. Example:
        // current 2 and expected 4 call upgradeFromToVersions(2, 4).
        int currentDynamicDbVersion = getDynamicDbVersion();
        int expectedDynamicDbVersion = WordDatabaseDynamics.DATABASE_VERSION;
        WordErrorManager.logDebugMessage("CurrDyn[" + currentDynamicDbVersion + "]  ExpDyn[" + expectedDynamicDbVersion + "]");
        if (currentDynamicDbVersion < 0) {
            //CREATE DYNAMIC DATABASE
            databaseDyn.createDatabaseAndTables(); //INITIAL DB CREATE

        } else if (currentDynamicDbVersion < expectedDynamicDbVersion) {
            databaseDyn.upgradeFromToVersions(currentDynamicDbVersion, expectedDynamicDbVersion); //LATER DB UpgradeS
        }

        isInitialized = true;
    }

    
    
    //SAVE MATCH
    public void saveMatchHeaderOnly() {
        
        // The header snapshot is built from the shared current match, which must be non-null here.
        WordBoardDynamicHeaderRawData rawData = wordGame.currentMatch.buildDynRawDataHeader();
        databaseDyn.boardHeaderDAO.saveBoardHeader(rawData);
    }


    /**
     * Persists only the most recently added word of the current match, so every word is stored
     * only if this runs after each addition. An empty matchWords list makes the size() - 1 lookup
     * throw. The language is taken from wordGame.selectedLangType, not from the board data.
     */
    public void saveMatchWordOnly() {

        int boardNum = wordGame.currentMatch.boardRawData.boardNum;
        WordDifficultyType diffType = wordGame.currentMatch.boardRawData.diffType;
        WordLanguageType langType =  wordGame.selectedLangType;
        int wordId = wordGame.currentMatch.matchWords.get(wordGame.currentMatch.matchWords.size() - 1).wordId;

        int startXPos = wordGame.currentMatch.matchWords.get(wordGame.currentMatch.matchWords.size() - 1).startXPos;
        int startYPos = wordGame.currentMatch.matchWords.get(wordGame.currentMatch.matchWords.size() - 1).startYPos;
        int distance = wordGame.currentMatch.matchWords.get(wordGame.currentMatch.matchWords.size() - 1).distance;
        int angle = wordGame.currentMatch.matchWords.get(wordGame.currentMatch.matchWords.size() - 1).angle;

        WordBoardDynamicWordRawData rawData = new WordBoardDynamicWordRawData(boardNum,
                diffType, langType,
                wordId, startXPos, startYPos, distance, angle);

        databaseDyn.boardWordDAO.saveBoardWord(rawData);
    }


    
    public WordBoardDynamicHeaderRawData getDynBoardHeaderBySeqNum(int boardSeqNum,
                           WordDifficultyType diffType, WordLanguageType langType) {
        return databaseDyn.boardHeaderDAO.getBoardDynHeaderDataBySeqNum(boardSeqNum, diffType, langType);
    }


    //PREFS
    public void setPrefsString(String prefName, String value) {
        // Each preference write sets both a number and a text: a text preference stores 0 as its
        // number, and setPrefsInt below stores an empty text.
        databaseDyn.prefsDAO.setPrefValue(prefName, 0L, value);
    }

    public void setPrefsInt(String prefName, long value) {
        databaseDyn.prefsDAO.setPrefValue(prefName, value, "");
    }

    public String getPrefsString(String prefName, String defaultVal) {
        return databaseDyn.prefsDAO.getPrefValueText(prefName, defaultVal);
    }

    public long getPrefsInt(String prefName, long defaultVal) {
        return databaseDyn.prefsDAO.getPrefValueInt(prefName, defaultVal);
    }


    //BOARDS
    public WordStaticBoardRawData getBoardData(int boardSeqNum,
               WordDifficultyType diffType, WordLanguageType langType) {
        return databaseStatics.staticBoardDAO.getBoardData(boardSeqNum, diffType, langType);
    }


    //ELEMENTS
    public WordStaticWordRawData getElementData(int elemId) {
        return databaseStatics.staticElementDAO.getWordData(elemId);
    }


    public int getBoardCount(WordDifficultyType  diffType, WordLanguageType langType) {
        return databaseStatics.staticBoardDAO.getBoardCount(diffType, langType);
    }


    public WordCategoryType getBoardCategory(int boardNum,
                             WordDifficultyType diffType, WordLanguageType langType) {
        // The static board table yields a numeric category id, which fromId maps to the category
        // type.
        int categoryId = databaseStatics.staticBoardDAO.getBoardCategory(boardNum, diffType, langType);
        return WordCategoryType.fromId(categoryId);
    }


    /**
     * Runs when a match ends. It first clears the board's in-progress state, then reads the stored
     * best time. The best time is overwritten when the new time is equal or faster, or when no
     * best exists yet. Example: best 120 and match 95 save 95, while best 120 and match 130 keep
     * 120.
     */
    public void finishDatabaseInfoAndSaveBestScoreIfApplicable() {

        WordCurrentMatch currentMatch = wordGame.currentMatch;

        //CLEAR CURRENT DATA - CURRENT MATCH CONTROL
        databaseDyn.boardHeaderDAO.clearCurrentMatchInfo(currentMatch.boardRawData.boardNum,
                currentMatch.boardRawData.diffType,
                currentMatch.boardRawData.langType);

        int currentMatchSeconds = currentMatch.totalSecondsPlayed;

        //CHECK FOR BEST TIME
        WordBoardDynamicHeaderRawData boardExistingHeaderData = databaseDyn.boardHeaderDAO.getBoardDynHeaderDataBySeqNum(
                currentMatch.boardRawData.boardNum,
                currentMatch.boardRawData.diffType,
                currentMatch.boardRawData.langType);
        int bestTimeSeconds = boardExistingHeaderData.bestTimeSeconds;

        // A best time of 0 or less marks a board with no recorded finish, so that board's first
        // finish is always saved.
        if(currentMatchSeconds <= bestTimeSeconds || bestTimeSeconds <= 0) {
            //RECORD BEST TIME ON DB
            databaseDyn.boardHeaderDAO.saveFinishedMatchDataTime(currentMatch.boardRawData.boardNum,
                    currentMatch.boardRawData.diffType,
                    currentMatch.boardRawData.langType, currentMatchSeconds);
        }
    }
    
    public List<WordBoardDynamicWordRawData> getDynBoardWords(int boardNum, WordDifficultyType diffType,
                                 WordLanguageType langType ) {
        return databaseDyn.boardWordDAO.getBoardDynWordData(boardNum, diffType, langType);
    }


    public void deleteWordsOfCompletedMatch() {
        WordCurrentMatch currentMatch = wordGame.currentMatch;
        // Word rows are keyed by board number, difficulty and the board's own language from
        // boardRawData.
        databaseDyn.boardWordDAO.deleteWordsOfCompletedMatch(currentMatch.boardRawData.boardNum,
                currentMatch.boardRawData.diffType,
                currentMatch.boardRawData.langType);
    }


    /**
     * Does one static lookup per id and keeps the input order. It turns a board's target word ids
     * into full word rows.
     */
    public List<WordStaticWordRawData> getBoardWordRawList(List<Integer> targetWordIds) {
        List<WordStaticWordRawData> wordList = new ArrayList<WordStaticWordRawData>();
        for(int wordId : targetWordIds) {
            wordList.add(databaseStatics.staticElementDAO.getWordData(wordId));
        }
        return wordList;
    }
}
