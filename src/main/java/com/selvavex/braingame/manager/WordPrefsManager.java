/*
 * Typed accessors over key-value preferences held by the game's database manager. Numbers are
 * written and read as longs and narrowed to int, and on/off flags are stored as integers. Besides
 * counters and UI state, it generates and keeps device identifiers, throttles the execution count,
 * and reads the saved sound and language choices. Changing the sound setting clears the sound
 * manager's cached flag so that the next sound reads the setting again.
 */
package com.selvavex.braingame.manager;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.util.WordUtil;

public class WordPrefsManager {

    public static final String PREFERENCES_NAME = "WordSearch";

    public static final String WORD_NUMBER_OF_MATCHES_FINISHED = "WORD_NUMBER_OF_MATCHES_FINISHED";
    public static final String WORD_NUMBER_OF_EXECUTIONS = "WORD_NUMBER_OF_EXECUTIONS";
    public static final String WORD_SOUNDEFFECTS = "WORD_SOUNDEFFECTS";

    private static final String WORD_LAST_EXECUTION_CONSIDERED = "WORD_LAST_EXECUTION_CONSIDERED";

    private static final String WORD_APP_LAST_REMIND_ME_LATER = "WORD_APP_LAST_REMIND_ME_LATER";
    private static final String WORD_LAST_COUNT_OF_REMIND_ME_LATER = "WORD_LAST_COUNT_OF_REMIND_ME_LATER";
    private static final String WORD_LAST_SHOWN_INTERSTITIAL = "WORD_LAST_SHOWN_INTERSTITIAL";

    private static final String WORD_CURRENT_SELECTION_PAGE_NUMBER_PREFIX = "WORD_CURRENT_SELECTION_PAGE_NUMBER_";

    private static final String WORD_LAST_SELECTED_LANGUAGE = "WORD_LAST_SELECTED_LANGUAGE";
    private static final String WORD_ALREADY_PLAYED_MEDIUM_DIFF = "OBJECT_FIRST_TIME_MEDIUM";
    private static final String WORD_ALREADY_PLAYED_HARD_DIFF = "OBJECT_FIRST_TIME_HARD";
    private static final String WORD_ALREADY_PLAYED_INSANE_DIFF = "OBJECT_FIRST_TIME_INSANE";

    public static final String WORD_DEVID = "WORD_DEVID";
    public static final String WORD_APP_RATE_FINISHED = "WORD_APP_RATE_FINISHED";

    private final WordGame wordGame;

    public WordPrefsManager(WordGame wordGame) {
        this.wordGame = wordGame;
    }

    private void putString(String key, String value) {
        wordGame.databaseManager.setPrefsString(key, value);
    }

    private void putInt(String key, int value) {
        wordGame.databaseManager.setPrefsInt(key,value);
    }

    /**
     * Longs go through the same integer-preference call as ints, and getLong reads them back the
     * same way.
     */
    private void putLong(String key, long value) {
        wordGame.databaseManager.setPrefsInt(key,value);
    }

    private long getLong(String key, long defaultVal) {
        return wordGame.databaseManager.getPrefsInt(key, defaultVal);
    }

    private String getString(String key, String defaultVal) {
        return wordGame.databaseManager.getPrefsString(key, defaultVal);
    }

    /**
     * Narrows the stored value to int with a plain cast.
     */
    private int getInt(String key, int defaultVal) {
        return (int)wordGame.databaseManager.getPrefsInt(key, defaultVal);
    }

    /**
     * Reads a flag stored as 1 or 0; any nonzero value counts as true.
     */
    private boolean getBoolean(String key, boolean defaultVal) {
        final int value = getInt(key, (defaultVal ? 1 : 0));
        return (value != 0);
    }





    public boolean isSoundEffectsOn() {
        // Defaults to on when nothing is stored yet.
        return (getInt(WORD_SOUNDEFFECTS, 1) > 0);
    }

    public void setSoundEffectsOn(boolean isOn) {
        putInt(WORD_SOUNDEFFECTS, (isOn ? 1 : 0));
        // The sound manager caches this setting, so clearing its read flag makes it reload before
        // its next sound.
        wordGame.soundManager.isSoundPrefRead = false;
    }

    public int getNumberOfMatchesFinished() {
        return getInt(WORD_NUMBER_OF_MATCHES_FINISHED, 0);
    }

    public void incrementNumberOfMatchesFinished() {
        final int newCount = getInt(WORD_NUMBER_OF_MATCHES_FINISHED, 0) + 1;
        putInt(WORD_NUMBER_OF_MATCHES_FINISHED, newCount);
    }

    /**
     * Counts an execution at most once per 30 minutes and saves the time it counted. A stored time
     * later than now is treated as 0, so the next call counts. Example: with the last count at
     * 1,000,000 ms and now at 2,800,000 ms, 1,000,000 + 1,800,000 <= now, so it increments; at
     * 2,799,999 ms it does not.
     */
    public void incrementExecutions() {
        long lastExecMs = getLong(WORD_LAST_EXECUTION_CONSIDERED, 0);
        final long nowMs = System.currentTimeMillis();

        if(lastExecMs > nowMs) lastExecMs = 0;//ignore future dates

        final long thirtyMinutesMs = 1000L * 60L * 30L;//30min

        if(lastExecMs + thirtyMinutesMs <= nowMs) {//increment only if thirty minutes have passed
            final int execs = getInt(WORD_NUMBER_OF_EXECUTIONS, 0) + 1;

            putInt(WORD_NUMBER_OF_EXECUTIONS, execs);
            putLong(WORD_LAST_EXECUTION_CONSIDERED, nowMs);
        }


    }

    public boolean isRatingFinished() {
        return (getInt(WORD_APP_RATE_FINISHED, 0) > 0);
    }

    public long getRateLastRemindMeLater() {
        long lastRateMs = getLong(WORD_APP_LAST_REMIND_ME_LATER, 0);

        // A reminder time more than five seconds in the future is discarded and reads as 0.
        if(lastRateMs > System.currentTimeMillis() + 1000 * 5) lastRateMs = 0;//ignore future dates

        return lastRateMs;
    }

    /**
     * Stores 1 for a positive answer and 2 otherwise; both are above zero, so isRatingFinished
     * reports true after either answer.
     */
    public void setRatingFinished(boolean isPositiveAnswer) {
        final int finishedValue = (isPositiveAnswer ? 1 : 2);
        putInt(WORD_APP_RATE_FINISHED, finishedValue);
    }

    public void resetRateLastRemindMeLater() {
        putLong(WORD_APP_LAST_REMIND_ME_LATER, System.currentTimeMillis());
    }

    public void incrementRemindMeLater() {
        int numberOfRemindMeLater = getInt(WORD_LAST_COUNT_OF_REMIND_ME_LATER, 0);
        numberOfRemindMeLater++;
        putInt(WORD_LAST_COUNT_OF_REMIND_ME_LATER, numberOfRemindMeLater);
    }

    public int getRemindMeLaterCount() {
        return getInt(WORD_LAST_COUNT_OF_REMIND_ME_LATER, 0);
    }

    /**
     * Increments and saves the counter before returning it, so each call advances it by one and
     * the very first call returns 1.
     */
    public int getNextInterstitialCount() {
        int newCount = getInt(WORD_LAST_SHOWN_INTERSTITIAL, 0);
        newCount++;
        putInt(WORD_LAST_SHOWN_INTERSTITIAL, newCount);
        return newCount;
    }

    public void toggleSoundEnabled() {
        setSoundEffectsOn(!isSoundEffectsOn());
    }

    /**
     * Returns the stored device id. A new one is generated and saved when none is stored or the
     * stored one has 10 characters or fewer.
     */
    public String getDevId() {
        String devId = getString(WORD_DEVID, null);
        if(devId == null || devId.length() <= 10) {
            devId = WordUtil.generateRandomDeviceId();
            putString(WORD_DEVID, devId);
        }
        return devId;
    }

    /**
     * Same pattern as getDevId under its own key, with a threshold of 5 characters.
     */
    public String readOrGenerateDeviceToken() {
        String devToken = getString("DEVICE_TOKEN", null);
        if(devToken == null || devToken.length() <= 5) {
            devToken = WordUtil.generateRandomDeviceId();
            putString("DEVICE_TOKEN", devToken);
        }
        return devToken;
    }

    public String getGamesApiPlayerName() {
        return getString("GAMESAPI_PLAYER_NAME", null);
    }

    public String getGamesApiPlayerId() {
        return getString("GAMESAPI_PLAYER_ID", null);
    }

    /**
     * Stores player id and name as a pair. Single quotes, semicolons and double quotes in the name
     * become spaces before trimming. If the id is null, or the name is null or empty after
     * trimming, both are stored as empty strings.
     */
    public void setGamesApiPlayerInfo(String apiPlayerId, String apiPlayerName) {

        if (apiPlayerName != null) {
            apiPlayerName = apiPlayerName.replace('\'', ' ').replace(';', ' ').replace('"', ' ').trim();
        }

        if (apiPlayerId == null || apiPlayerName == null || apiPlayerName.length() == 0) {//if one is empty, ignore both
            apiPlayerName = null;
            apiPlayerId = null;
        }

        if (apiPlayerId == null) {
            putString("GAMESAPI_PLAYER_ID", "");
            putString("GAMESAPI_PLAYER_NAME", "");
        } else {
            putString("GAMESAPI_PLAYER_ID", apiPlayerId);
            putString("GAMESAPI_PLAYER_NAME", apiPlayerName);
        }
    }


    /**
     * Keeps one page number per difficulty and language pair by appending both enum names to the
     * key prefix; defaults to page 0.
     */
    public int getSelectionPageNumber(WordDifficultyType diffType, WordLanguageType langType) {
        return getInt(WORD_CURRENT_SELECTION_PAGE_NUMBER_PREFIX + diffType.name() + langType.name(), 0);
    }
    public void setSelectionPageNumber(WordDifficultyType diffType, WordLanguageType langType, int pageNum) {
        putInt(WORD_CURRENT_SELECTION_PAGE_NUMBER_PREFIX + diffType.name() + langType.name(), pageNum);
    }

    /**
     * The default is the device language when it is enabled and EN otherwise; the stored name is
     * parsed with fromName.
     */
    public WordLanguageType getLastSelectedLanguage() {
        WordLanguageType defaultLang = wordGame.runtimeManager.getDeviceLanguage();

        if(!defaultLang.enabledLang) {//fallback to english if device language not available
            defaultLang = WordLanguageType.EN;
        }

        WordLanguageType langType = WordLanguageType.fromName(getString(WORD_LAST_SELECTED_LANGUAGE, defaultLang.name()));
        return langType;
    }

    public void setLastSelectedLanguage(WordLanguageType langType) {
        putString(WORD_LAST_SELECTED_LANGUAGE, langType.name());
    }

    /**
     * Each difficulty has its own flag, written as 1 once played and read as played when nonzero.
     */
    public boolean hasEverPlayedMedium() {
        final int val = getInt(WORD_ALREADY_PLAYED_MEDIUM_DIFF, 0);
        return val != 0;
    }

    public void setAlreadyPlayedMedium() {
        putInt(WORD_ALREADY_PLAYED_MEDIUM_DIFF, 1);
    }

    public boolean hasEverPlayedHard() {
        final int val = getInt(WORD_ALREADY_PLAYED_HARD_DIFF, 0);
        return val != 0;
    }

    public void setAlreadyPlayedHard() {
        putInt(WORD_ALREADY_PLAYED_HARD_DIFF, 1);
    }

    public boolean hasEverPlayedInsane() {
        final int val = getInt(WORD_ALREADY_PLAYED_INSANE_DIFF, 0);
        return val != 0;
    }

    public void setAlreadyPlayedInsane() {
        putInt(WORD_ALREADY_PLAYED_INSANE_DIFF, 1);
    }
}
