package com.selvavex.braingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.manager.WordInterMatchManager;
import com.selvavex.braingame.manager.WordIntraMatchManager;
import com.selvavex.braingame.model.entity.WordBoardDynamicHeaderRawData;
import com.selvavex.braingame.model.entity.WordBoardDynamicWordRawData;
import com.selvavex.braingame.model.entity.WordCurrentMatch;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.screen.WordBaseScreen;
import com.selvavex.braingame.screen.match.WordMatchGridLetter;
import com.selvavex.braingame.util.WordUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a board (start, find, leave and resume, finish, first-time hint) and its rules. */
@RunWith(RobolectricTestRunner.class)
public class WordMatchTest {

    // Screen pixels (y down) of the main menu's difficulty buttons, board 1's tile and the match's back button.
    private static final float[] EASY = { 136, 300 };
    private static final float[] MEDIUM = { 344, 300 };
    private static final float[] TILE_1 = { 96, 165 };
    private static final float[] BACK_BUTTON = { 78, 31 };
    private static final String HINT = "This level supports words in all directions.";

    private WordAndroidHost host;

    @Test
    public void tileOpensMatchWithGridWordsClockFlagAndBackButton() {
        openBoard1(EASY);
        WordCurrentMatch match = host.game().currentMatch;
        assertEquals(1, match.boardRawData.boardNum);
        assertEquals(WordDifficultyType.EASY, match.boardRawData.diffType);

        // The grid shows the saved board's letters.
        char[][] letters = host.game().databaseManager.getBoardData(1, WordDifficultyType.EASY, WordLanguageType.EN).worldLetters;
        WordMatchGridLetter[][] grid = host.gridLetters();
        assertEquals(letters.length, grid.length);
        for (int r = 0; r < letters.length; r++) {
            for (int c = 0; c < letters[r].length; c++) {
                assertEquals(letters[r][c], grid[r][c].charVal);
            }
        }
        String screen = host.screen();
        assertEquals(match.boardRawData.targetWordIds.size(), match.boardRawData.targetWords.size());
        for (WordStaticWordRawData word : match.boardRawData.targetWords) {
            assertTrue(word.wordString, screen.contains(label(word)));
        }
        assertTrue(screen.contains("en_matchflag"));
        assertTrue(screen.contains("en_matchbtnback"));

        // The clock runs and shows the time played.
        host.runFor(2.5);
        int played = match.totalSecondsPlayed;
        assertTrue("played " + played, played >= 2);
        assertTrue(host.screen().contains("\"" + WordUtil.formatTime(played) + "\""));
    }

    @Test
    public void dragAlongAWordFindsAndSavesIt_wrongDragsFindNothing() {
        openBoard1(EASY);
        WordCurrentMatch match = host.game().currentMatch;
        host.runFor(1.2); // time played, so a saved header shows

        // A crooked drag (a knight's move) and a straight one that stops a letter short of a word.
        WordStaticWordRawData word = match.boardRawData.targetWords.get(0);
        dragCells(0, 0, 1, 2);
        dragWord(word, 1);
        assertTrue(match.matchWords.isEmpty());
        assertTrue(savedWords().isEmpty());
        assertEquals(0, header(1).currentMatchSecondsPlayed);

        assertTrue(wordList().contains(label(word)));
        dragWord(word);
        assertEquals(1, match.matchWords.size());
        assertEquals(word.wordId, match.matchWords.get(0).wordId);
        assertFalse(wordList().contains(label(word)));
        List<WordBoardDynamicWordRawData> saved = savedWords();
        assertEquals(1, saved.size());
        assertEquals(word.wordId, saved.get(0).wordId);
        assertTrue(header(1).currentMatchSecondsPlayed > 0);
    }

    @Test
    public void backButtonBackKeyAndPauseSaveTheMatch_tileResumesIt() {
        openBoard1(EASY);
        WordCurrentMatch match = host.game().currentMatch;
        host.runFor(1.2);
        WordStaticWordRawData word = match.boardRawData.targetWords.get(0);
        dragWord(word);
        int atFind = header(1).currentMatchSecondsPlayed;
        host.runFor(1.2);

        // The back button saves the time played and shows the board list, the tile "unfinished".
        host.tap(BACK_BUTTON[0], BACK_BUTTON[1]);
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        int saved = header(1).currentMatchSecondsPlayed;
        assertEquals(match.totalSecondsPlayed, saved);
        assertTrue(saved > atFind);
        assertTrue(tile(1).contains("\"unfinished\""));

        // The tile resumes it: found word and time restored.
        host.tap(TILE_1[0], TILE_1[1]);
        assertTrue(host.runUntilScreen(WordScreenType.MATCH, 5));
        WordCurrentMatch resumed = host.game().currentMatch;
        assertEquals(1, resumed.matchWords.size());
        assertEquals(word.wordId, resumed.matchWords.get(0).wordId);
        assertFalse(wordList().contains(label(word)));
        assertTrue(resumed.totalSecondsPlayed >= saved);

        // The app pausing saves it.
        host.runFor(1.5);
        host.pause();
        int paused = header(1).currentMatchSecondsPlayed;
        assertEquals(resumed.totalSecondsPlayed, paused);
        assertTrue(paused > saved);
        host.resume();

        // The back key saves it too.
        host.runFor(1.5);
        host.back();
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        assertEquals(resumed.totalSecondsPlayed, header(1).currentMatchSecondsPlayed);
        assertTrue(header(1).currentMatchSecondsPlayed > paused);
        assertTrue(tile(1).contains("\"unfinished\""));
    }

    @Test
    public void lastWordFinishesMatch_slowerReplayKeepsBestTime() {
        openBoard1(EASY);
        for (WordStaticWordRawData word : host.game().currentMatch.boardRawData.targetWords) {
            dragWord(word);
        }
        WordCurrentMatch match = host.game().currentMatch;
        assertTrue(match.finished);
        WordBoardDynamicHeaderRawData header = header(1);
        int best = header.bestTimeSeconds;
        assertTrue(best > 0);
        assertEquals(match.finishedTimeSeconds, best);
        assertEquals(0, header.currentMatchSecondsPlayed);
        assertEquals(1, host.game().prefsManager.getNumberOfMatchesFinished());
        assertTrue(savedWords().isEmpty());
        assertTrue(host.screen().split("endStarStage")[1].contains("commonstarbig"));

        // After the star, the board list; the star flies into the tile, which shows the best time.
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        host.runFor(1.6);
        String tile = tile(1);
        assertTrue(tile, tile.contains("selboardsmallstar"));
        assertTrue(tile, tile.contains("\"" + WordUtil.formatTime(best) + "\""));
        assertFalse(tile, tile.contains("\"unfinished\""));

        // Played again, finishing slower: the old best stays.
        host.tap(TILE_1[0], TILE_1[1]);
        assertTrue(host.runUntilScreen(WordScreenType.MATCH, 5));
        List<WordStaticWordRawData> words = host.game().currentMatch.boardRawData.targetWords;
        assertTrue(host.game().currentMatch.matchWords.isEmpty());
        for (int i = 0; i < words.size() - 1; i++) {
            dragWord(words.get(i));
        }
        host.game().currentMatch.totalSecondsPlayed = best + 100;
        dragWord(words.get(words.size() - 1));
        assertTrue(host.game().currentMatch.finished);
        assertEquals(best, header(1).bestTimeSeconds);
        assertEquals(2, host.game().prefsManager.getNumberOfMatchesFinished());
    }

    @Test
    public void hintToastOnFirstMediumMatchOnly() {
        start();
        host.runFor(2); // past the 2 s in which a toast of an earlier test's screens carries over
        tapToScreen(EASY, WordScreenType.SELECT_BOARD);
        tapToScreen(TILE_1, WordScreenType.MATCH);
        assertFalse(host.screen().contains(HINT));
        host.back();
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        host.back();
        assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 5));

        tapToScreen(MEDIUM, WordScreenType.SELECT_BOARD);
        tapToScreen(TILE_1, WordScreenType.MATCH);
        assertTrue(host.screen().contains(HINT));

        host.back();
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        host.runFor(2); // past the 2 s in which a toast carries over to the next screen
        tapToScreen(TILE_1, WordScreenType.MATCH);
        assertFalse(host.screen().contains(HINT));
    }

    @Test
    public void selectedWordFollowsEachDirection_crookedSelectionsGiveNothing() {
        openBoard1(MEDIUM);
        WordMatchGridLetter[][] g = host.gridLetters();
        char[][] raw = host.game().currentMatch.boardRawData.worldLetters;
        int r = 5, c = 5;
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                if (dr == 0 && dc == 0) {
                    continue;
                }
                String expected = "";
                for (int i = 0; i < 4; i++) {
                    expected += raw[r + i * dr][c + i * dc];
                }
                assertEquals("direction " + dr + "," + dc, expected, select(g, r, c, r + 3 * dr, c + 3 * dc));
            }
        }
        // One cell gives its letter.
        assertEquals(String.valueOf(raw[r][c]), select(g, r, c, r, c));
        // Not a row, column or true diagonal: nothing.
        assertEquals("", select(g, r, c, r + 1, c + 2));
        assertEquals("", select(g, r, c, r - 3, c + 1));
        assertEquals("", select(g, r, c, r + 2, c - 3));
        // No end letter: nothing.
        WordIntraMatchManager intra = host.game().intraMatchManager;
        assertEquals("", intra.getSelectedWord(g, g[r][c], null, centre(g[r][c]), centre(g[r][c])));
        // A pointer short of the end letter's centre by more than 20% of a cell leaves that letter out.
        Vector2 pointer = centre(g[r][c + 3]).sub(g[r][c + 3].getWidth() * 0.3f, 0);
        assertEquals("" + raw[r][c] + raw[r][c + 1] + raw[r][c + 2], intra.getSelectedWord(g, g[r][c], g[r][c + 3], centre(g[r][c]), pointer));
    }

    @Test
    public void wordListReachesItsLastWord_builtAndAfterFinds() {
        openBoard1(MEDIUM);
        assertWordListSpansEveryWord();
        List<WordStaticWordRawData> words = host.game().currentMatch.boardRawData.targetWords;
        for (int i = words.size() - 1; i > 0; i--) {
            dragWord(words.get(i));
            host.runFor(0.1);
            assertWordListSpansEveryWord();
        }
    }

    @Test
    public void headerSaveThrottle_bestTimeRule_andMatchEndChecks() {
        start();
        WordGame game = host.game();
        game.interMatchManager.startOrResumeMatch(false, 2, WordDifficultyType.EASY, WordLanguageType.EN);
        WordCurrentMatch match = game.currentMatch;
        WordInterMatchManager inter = game.interMatchManager;

        // Words are left to find: the match has not ended.
        assertFalse(game.intraMatchManager.checkIfMatchEnded());
        assertFalse(match.finished);

        // Throttle: no save with 3 s or less played, nor within 8 s of the last save; a forced save always.
        match.totalSecondsPlayed = 3;
        inter.saveCurrentMatchHeaderOnly(false);
        assertEquals(0, header(2).currentMatchSecondsPlayed);
        match.totalSecondsPlayed = 4;
        inter.saveCurrentMatchHeaderOnly(false);
        assertEquals(4, header(2).currentMatchSecondsPlayed);
        match.totalSecondsPlayed = 9;
        match.lastSaveTimestamp -= 5000; // saved 5 s ago
        inter.saveCurrentMatchHeaderOnly(false);
        assertEquals(4, header(2).currentMatchSecondsPlayed);
        match.lastSaveTimestamp -= 3000; // 8 s ago
        inter.saveCurrentMatchHeaderOnly(false);
        assertEquals(9, header(2).currentMatchSecondsPlayed);
        match.totalSecondsPlayed = 2;
        inter.saveCurrentMatchHeaderOnly(true);
        assertEquals(2, header(2).currentMatchSecondsPlayed);

        // Best time: the first finish saves, a faster one replaces it, a slower one keeps it.
        match.totalSecondsPlayed = 50;
        game.databaseManager.finishDatabaseInfoAndSaveBestScoreIfApplicable();
        assertEquals(50, header(2).bestTimeSeconds);
        assertEquals(0, header(2).currentMatchSecondsPlayed);
        match.totalSecondsPlayed = 30;
        game.databaseManager.finishDatabaseInfoAndSaveBestScoreIfApplicable();
        assertEquals(30, header(2).bestTimeSeconds);
        match.totalSecondsPlayed = 40;
        game.databaseManager.finishDatabaseInfoAndSaveBestScoreIfApplicable();
        assertEquals(30, header(2).bestTimeSeconds);

        // The end animation is kept for the board it is given; with no match, nothing is saved.
        game.startMatchEndAnimation(3);
        assertEquals(3, game.matchEndedAnimationPendingBoardSeqNum);
        game.currentMatch = null;
        inter.saveCurrentMatchHeaderOnly(true);
    }

    // ---------------------------------------------------------------------------------------------

    private void start() {
        host = new WordAndroidHost();
        assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 10));
    }

    /** Starts the game and opens board 1 of the difficulty (EN) by taps. */
    private void openBoard1(float[] difficultyButton) {
        start();
        tapToScreen(difficultyButton, WordScreenType.SELECT_BOARD);
        tapToScreen(TILE_1, WordScreenType.MATCH);
    }

    private void tapToScreen(float[] at, WordScreenType type) {
        host.tap(at[0], at[1]);
        assertTrue(host.runUntilScreen(type, 5));
    }

    private void dragCells(int r1, int c1, int r2, int c2) {
        float[] a = host.cellCenter(r1, c1);
        float[] b = host.cellCenter(r2, c2);
        host.drag(a[0], a[1], b[0], b[1]);
    }

    private void dragWord(WordStaticWordRawData word) {
        dragWord(word, 0);
    }

    /** A drag from the word's first letter to its last but shortBy letters, wherever it lies in the grid. */
    private void dragWord(WordStaticWordRawData word, int shortBy) {
        String w = WordUtil.formatToWorldString(word.wordString);
        int[] at = WordBoardSolver.locate(host.game().currentMatch.boardRawData.worldLetters, w);
        int n = w.length() - 1;
        int dr = (at[2] - at[0]) / n, dc = (at[3] - at[1]) / n;
        dragCells(at[0], at[1], at[2] - shortBy * dr, at[3] - shortBy * dc);
    }

    /** The scrolling list of words to find is as wide as its rows, so it scrolls to each word. */
    private void assertWordListSpansEveryWord() {
        for (Actor pane : ((WordBaseScreen) host.game().getScreen()).mainStage.getActors()) {
            if (pane instanceof ScrollPane) {
                Group list = (Group) ((ScrollPane) pane).getActor();
                for (Actor word : list.getChildren()) {
                    if (word instanceof Label) {
                        assertTrue(word + " ends past the list", word.getRight() <= list.getWidth());
                    }
                }
            }
        }
    }

    private String select(WordMatchGridLetter[][] g, int r1, int c1, int r2, int c2) {
        return host.game().intraMatchManager.getSelectedWord(g, g[r1][c1], g[r2][c2], centre(g[r1][c1]), centre(g[r2][c2]));
    }

    private static Vector2 centre(WordMatchGridLetter letter) {
        return new Vector2(letter.getX() + letter.getWidth() / 2, letter.getY() + letter.getHeight() / 2);
    }

    private static String label(WordStaticWordRawData word) {
        return "\"" + WordUtil.formatWordToFindString(word.wordString) + "\"";
    }

    /** The match screen's HUD (with the words to find), without the overlay of floating found words. */
    private String wordList() {
        return host.screen().split("endStarStage")[0];
    }

    /** The dump of the board list tile showing that board number. */
    private String tile(int boardNum) {
        for (String block : host.screen().split("WordBoardToast")) {
            if (block.contains("Label \"" + boardNum + "\" ")) {
                return block;
            }
        }
        throw new AssertionError("no tile " + boardNum);
    }

    private WordBoardDynamicHeaderRawData header(int boardNum) {
        return host.game().databaseManager.getDynBoardHeaderBySeqNum(boardNum, WordDifficultyType.EASY, WordLanguageType.EN);
    }

    @SuppressWarnings("unchecked")
    private List<WordBoardDynamicWordRawData> savedWords() {
        return host.game().databaseManager.getDynBoardWords(1, WordDifficultyType.EASY, WordLanguageType.EN);
    }
}
