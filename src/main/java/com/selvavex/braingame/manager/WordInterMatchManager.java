/*
 * Starts, resumes and saves matches, and keeps the board-selection page within range.
 * startOrResumeMatch loads the static board and its words. It then uses the saved dynamic header
 * to decide between rebuilding a saved match and starting a fresh one, and stores the result in
 * wordGame.currentMatch. The save methods later read that same current match and write its words
 * or header through the database manager, throttling header writes by time. Paging derives the
 * page count from the board total and persists the chosen page.
 */
package com.selvavex.braingame.manager;

import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.entity.WordBoardDynamicHeaderRawData;
import com.selvavex.braingame.model.entity.WordCurrentMatch;
import com.selvavex.braingame.model.entity.WordStaticBoardRawData;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordScreenType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class WordInterMatchManager {

    private final WordGame wordGame;
    private final Random rand;


    public WordInterMatchManager(WordGame wordGame) {
        this.wordGame = wordGame;
        this.rand = new Random(System.currentTimeMillis());
    }


    public void startOrResumeMatch(boolean changeScreen, int boardNum,
                       WordDifficultyType diffType, WordLanguageType boardLanguage) {

        //BUILD CLEAN BOARD DATA
        WordStaticBoardRawData puzzleRawData = wordGame.databaseManager.getBoardData(boardNum, diffType, boardLanguage);
        // With no static board, the current match is left unchanged and no screen switch happens.
        if(puzzleRawData == null) {
            wordGame.showToast("Error loading match");
            WordErrorManager.logHandledException("START_OR_RESUME_NULL_PUZZLE_DATA");

        } else {

            // Target word ids are resolved to full word rows, then sorted with String.compareTo.
            // That comparison is case-sensitive, so uppercase letters sort before lowercase.
            puzzleRawData.targetWords.addAll(wordGame.databaseManager.getBoardWordRawList(puzzleRawData.targetWordIds));
            Collections.sort(puzzleRawData.targetWords, new Comparator<WordStaticWordRawData>() {
                @Override
                public int compare(WordStaticWordRawData o1, WordStaticWordRawData o2) {
                    return o1.wordString.compareTo(o2.wordString);
                }
            });

            //SEND INFO TO SERVER
            wordGame.apiManager.doSendBoardResumed(puzzleRawData.boardNum, puzzleRawData.diffType);

            //READ EXISTING BOARD HEADER, TO CHECK IF THERE ARE EXISTING WORD ROWS
            WordBoardDynamicHeaderRawData matchDynHeader = wordGame.databaseManager.getDynBoardHeaderBySeqNum(puzzleRawData.boardNum, diffType, boardLanguage);
            // A match counts as in progress only if some play time was saved; a header with 0
            // seconds leads to a new match, and stored word rows are not loaded.
            boolean hasExistingMatch = matchDynHeader.currentMatchSecondsPlayed > 0;

            if (hasExistingMatch) {
                //EXISTING MATCH EXISTS
                wordGame.currentMatch = resumeExistingMatch(matchDynHeader, boardLanguage, puzzleRawData);
                if(changeScreen) {
                    wordGame.setCurrentScreen(WordScreenType.MATCH);
                }

            } else {
                //CREATE NEW MATCH
                wordGame.currentMatch = createNewMatch(puzzleRawData, boardLanguage, diffType, matchDynHeader.bestTimeSeconds);
                if(changeScreen) {
                    wordGame.setCurrentScreen(WordScreenType.MATCH);
                }
            }
        }
    }


    private WordCurrentMatch createNewMatch(WordStaticBoardRawData boardRawData, WordLanguageType boardLanguage,
                                           WordDifficultyType diffType, int previousBestTimeSeconds) {

        //BUILD NEW MATCH
        WordCurrentMatch newMatch = new WordCurrentMatch(boardRawData, previousBestTimeSeconds);
        // Clearing guarantees the new match starts with an empty word list, whatever the
        // constructor put there.
        newMatch.matchWords.clear();
        return newMatch;
    }


    private WordCurrentMatch resumeExistingMatch(WordBoardDynamicHeaderRawData matchDynHeader,
                                         WordLanguageType boardLanguage, WordStaticBoardRawData boardRawData) {

        //READ BOARD ROWS
        WordCurrentMatch matchToResume = new WordCurrentMatch(boardRawData, matchDynHeader.bestTimeSeconds);
        matchToResume.totalSecondsPlayed = matchDynHeader.currentMatchSecondsPlayed;
        matchToResume.finished = false;
        matchToResume.finishedTimeSeconds = 0;
        matchToResume.isAnimatingMatchEnd = false;
        matchToResume.lastSaveTimestamp = System.currentTimeMillis();

        matchToResume.matchWords = wordGame.databaseManager.getDynBoardWords(boardRawData.boardNum,
                boardRawData.diffType, boardLanguage);

        return matchToResume;
    }


    public void saveCurrentMatchWordsOnly() {

        WordCurrentMatch currentMatch = wordGame.currentMatch;
        // Finished or absent matches are skipped, and a failing save is only logged, so play
        // continues.
        if(currentMatch != null && !currentMatch.finished) {

            try {
                wordGame.databaseManager.saveMatchWordOnly();
            } catch(Exception e) {
                WordErrorManager.logHandledException("SAVE_CURR_MATCH_EXCEPT", e);
            }
        }
    }


    /**
     * A throttled header save. Without forceSave, it writes only when at least 8000 ms have passed
     * since lastSaveTimestamp and more than 3 seconds were played. Example: with the last save at
     * 10000 ms, a call at 15000 is skipped, and a call at 18000 with 5 seconds played saves.
     * forceSave bypasses the time and play-time checks, but a finished match is still never saved.
     */
    public void saveCurrentMatchHeaderOnly(boolean forceSave) {

        //SAVE INTERVALS CHECK
        if(wordGame.currentMatch != null && (wordGame.currentMatch.lastSaveTimestamp + 8000L <= System.currentTimeMillis() || forceSave)) {

            //SAVE CURRENT MATCH
            WordCurrentMatch currentMatch = wordGame.currentMatch;
            if(currentMatch != null && !currentMatch.finished && (currentMatch.totalSecondsPlayed > 3 || forceSave)) {

                //CHECK MINIMUM INTERVAL FOR EACH SAVE
                boolean canSave = currentMatch.lastSaveTimestamp + 1000L <= System.currentTimeMillis();
                if(canSave ||  forceSave) {
                    try {
                        wordGame.databaseManager.saveMatchHeaderOnly();
                    } catch(Exception e) {
                        WordErrorManager.logHandledException("SAVE_CURR_MATCH_EXCEPT", e);
                        // Returning before the timestamp update leaves the failed save eligible on
                        // the next call.
                        return;
                    }

                    currentMatch.lastSaveTimestamp = System.currentTimeMillis();
                }
            }
        }
    }


    public int getCountOfBoardsOfTheme(WordDifficultyType diffType,
                                       WordLanguageType langType) {
        return wordGame.databaseManager.getBoardCount(diffType, langType);
    }


    public void changeCurrentBoardPageNumber(boolean isNext) {

        //CHANGE CURRENT PAGE NUMBER
        int deltaPage = -1;
        if(isNext) {deltaPage = 1;}
        // Moves one page back or forward, clamps at 0, recounts boards, clamps at the max page,
        // and stores the page per difficulty and language.
        wordGame.selectedBoardPageNumber += deltaPage;

        //FIX PAGE NUM LIMITS
        if(wordGame.selectedBoardPageNumber < 0) {wordGame.selectedBoardPageNumber = 0;}

        updateBoardCountVars();

        //FIX IF OUT OF BOUNDARY
        if(wordGame.selectedBoardPageNumber > wordGame.selectedModeMaxPageNumber) {
            wordGame.selectedBoardPageNumber = wordGame.selectedModeMaxPageNumber;
        }
        wordGame.prefsManager.setSelectionPageNumber(wordGame.selectedDiffType, wordGame.selectedLangType, wordGame.selectedBoardPageNumber);
    }


    public void updateBoardCountVars() {

        // Ten boards per page, so the max page is (count - 1) / 10 with integer division. For
        // example, 25 boards give pages 0 to 2, 10 boards give only page 0, and 0 boards give (-1)
        // / 10 = 0.
        int boardsPerPage = 10;

        wordGame.selectedModeCountOfBoards = getCountOfBoardsOfTheme(wordGame.selectedDiffType, wordGame.selectedLangType);
        wordGame.selectedModeMaxPageNumber = (wordGame.selectedModeCountOfBoards - 1) / boardsPerPage;
    }
}
