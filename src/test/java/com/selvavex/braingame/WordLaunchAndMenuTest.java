package com.selvavex.braingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selvavex.braingame.model.type.WordDifficultyType.EASY;
import static com.selvavex.braingame.model.type.WordLanguageType.*;

import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.model.entity.WordBoardDynamicHeaderRawData;
import com.selvavex.braingame.model.entity.WordStaticBoardRawData;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordScreenType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-3: launch, main menu and board list, driven as a device drives them, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class WordLaunchAndMenuTest {

    private WordAndroidHost host;

    // Splash for at least 1 s, both databases made, main menu with buttons and language.
    @Test
    public void launchShowsSplashThenMainMenuWithBothDatabases() {
        host = new WordAndroidHost();
        long start = System.currentTimeMillis();
        assertEquals(WordScreenType.SPLASH, host.screenType());
        assertTrue(host.screen().contains("Label \"Loading"));
        assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 10));
        // The splash starts its 1 s inside the host's constructor, a moment before this clock.
        assertTrue("splash shorter than 1 s", System.currentTimeMillis() - start >= 900);

        // Static database built from the CSVs: 12 EN Easy boards, board 1's words readable.
        WordGame game = host.game();
        assertEquals(12, game.databaseManager.getBoardCount(EASY, EN));
        WordStaticBoardRawData board = game.databaseManager.getBoardData(1, EASY, EN);
        assertEquals(6, board.targetWordIds.size());
        assertEquals("Turtle", game.databaseManager.getElementData(board.targetWordIds.get(0)).wordString);
        assertEquals(1, game.databaseManager.getStaticDbVersion());
        // Dynamic database created with its version row.
        assertEquals(1, game.databaseManager.getDynamicDbVersion());

        String screen = host.screen();
        for (String name : new String[] { "en_btnmainmenueasy", "en_btnmainmenumed", "en_btnmainmenuhard",
                "commonbtnprev", "commonbtnnext", "Label \"English\"" }) {
            assertTrue(name + " missing:\n" + screen, screen.contains(name));
        }
    }

    // Language arrows cycle and save, difficulties open the list, Insane hidden, back exits.
    @Test
    public void mainMenuLanguagesDifficultiesAndBackKey() {
        start();
        WordLanguageType[] forward = { PT, FR, ES, EN };
        for (WordLanguageType lang : forward) {
            host.tapOn("commonbtnnext");
            assertLanguage(lang);
        }
        WordLanguageType[] backward = { ES, FR, PT, EN };
        for (WordLanguageType lang : backward) {
            host.tapOn("commonbtnprev");
            assertLanguage(lang);
        }

        assertFalse("Insane shown on a phone", host.screen().contains("insane"));
        String[] buttons = { "en_btnmainmenueasy", "en_btnmainmenumed", "en_btnmainmenuhard" };
        WordDifficultyType[] diffs = { EASY, WordDifficultyType.MEDIUM, WordDifficultyType.HARD };
        for (int i = 0; i < buttons.length; i++) {
            host.tapOn(buttons[i]);
            assertEquals(WordScreenType.SELECT_BOARD, host.screenType());
            assertEquals(diffs[i], host.game().selectedDiffType);
            host.back();
            assertEquals(WordScreenType.MAIN_MENU, host.screenType());
        }

        host.back();
        assertTrue(host.exited());
        assertTrue(host.activity().isFinishing());
    }

    // Title, tiles, paging saved per difficulty and language, home, back, sound toggle.
    @Test
    public void boardListPagesHomeBackAndSound() {
        start();
        host.tapOn("en_btnmainmenueasy");
        String screen = host.screen();
        assertTrue(screen.contains("Label \"Easy\""));
        List<String> tiles = tiles();
        assertTileNumbers(tiles, 1, 10);
        assertTrue(tiles.get(0).contains("Label \"animals\""));
        assertEquals("board 3 is MISCELLANEOUS: number and empty best time only", 2, labels(tiles.get(2)));
        assertFalse(screen.contains("commonbtnprev"));

        host.tapOn("commonbtnnext");
        assertTileNumbers(tiles(), 11, 12);
        assertFalse(host.screen().contains("commonbtnnext"));
        assertTrue(host.screen().contains("commonbtnprev"));
        assertEquals(1, host.game().prefsManager.getSelectionPageNumber(EASY, EN));

        // Sound off, then home: the button sound asked for is not played.
        host.tapOn("selboardbtnsound");
        assertFalse(host.game().prefsManager.isSoundEffectsOn());
        host.tapOn("selboardbtnhome");
        assertEquals(WordScreenType.MAIN_MENU, host.screenType());
        assertFalse(host.game().soundManager.isSoundEnabled);

        // PT has its own title and page (its 2 Easy boards); the back key returns home.
        host.tapOn("commonbtnnext");
        host.tapOn("pt_btnmainmenueasy");
        assertTrue(host.screen().contains("Label \"F\u00e1cil\""));
        assertTileNumbers(tiles(), 1, 2);
        host.back();
        assertEquals(WordScreenType.MAIN_MENU, host.screenType());

        // Back in EN the list reopens on page 2; sound back on; previous page.
        host.tapOn("commonbtnprev");
        host.tapOn("en_btnmainmenueasy");
        assertTileNumbers(tiles(), 11, 12);
        host.tapOn("selboardbtnsound");
        assertTrue(host.game().prefsManager.isSoundEffectsOn());
        host.tapOn("commonbtnprev");
        assertTileNumbers(tiles(), 1, 10);
        assertEquals(0, host.game().prefsManager.getSelectionPageNumber(EASY, EN));
    }

    // Rule: the language cycle wraps both ways and skips disabled DE.
    @Test
    public void languageCycleWrapsAndSkipsDisabled() {
        assertEquals(FR, WordLanguageType.getNextValidLang(PT, false));
        assertEquals(PT, WordLanguageType.getNextValidLang(FR, true));
        assertEquals(EN, WordLanguageType.getNextValidLang(ES, false));
        assertEquals(ES, WordLanguageType.getNextValidLang(EN, true));
        assertEquals(FR, WordLanguageType.getNextValidLang(DE, false));
        assertEquals(PT, WordLanguageType.getNextValidLang(DE, true));
    }

    // Rules: a saved page past the last steps back so tiles show; page never below 0 nor above the max.
    @Test
    public void pageBoundsAndEmptyPageStepBack() {
        start();
        host.game().prefsManager.setSelectionPageNumber(EASY, EN, 5);
        host.tapOn("en_btnmainmenueasy");
        assertEquals(1, host.game().selectedBoardPageNumber);
        assertTileNumbers(tiles(), 11, 12);

        host.game().interMatchManager.changeCurrentBoardPageNumber(true);
        assertEquals(1, host.game().selectedBoardPageNumber);
        host.game().selectedBoardPageNumber = 0;
        host.game().interMatchManager.changeCurrentBoardPageNumber(false);
        assertEquals(0, host.game().selectedBoardPageNumber);
        assertEquals(0, host.game().prefsManager.getSelectionPageNumber(EASY, EN));
    }

    // Rule: a tile shows "unfinished" without best time for a saved match, star and best time when finished.
    @Test
    public void tileShowsUnfinishedOrFinishedState() {
        start();
        save(1, 42, 0);   // unfinished, never finished
        save(2, 0, 75);   // finished in 1:15
        save(4, 10, 90);  // finished before, unfinished again
        host.tapOn("en_btnmainmenueasy");
        List<String> tiles = tiles();

        assertTrue(tiles.get(0).contains("selboardunfineshedtoastbkd"));
        assertTrue(tiles.get(0).contains("Label \"unfinished\""));
        assertFalse(tiles.get(0).contains("selboardsmallstar"));
        assertFalse(tiles.get(0).contains("00:00:00"));

        assertTrue(tiles.get(1).contains("selboardsmallstar"));
        assertTrue(tiles.get(1).contains("Label \"00:01:15\""));
        assertFalse(tiles.get(1).contains("unfinished"));

        assertTrue(tiles.get(3).contains("selboardsmallstar"));
        assertTrue(tiles.get(3).contains("Label \"unfinished\""));
        assertFalse(tiles.get(3).contains("00:01:30"));

        assertFalse(tiles.get(2).contains("unfinished") || tiles.get(2).contains("selboardsmallstar"));
    }

    // ---------------------------------------------------------------------------------------------

    private void start() {
        host = new WordAndroidHost();
        assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 10));
    }

    private void assertLanguage(WordLanguageType lang) {
        assertEquals(lang, host.game().prefsManager.getLastSelectedLanguage());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Label \"" + lang.languageName + "\""));
        assertTrue(screen, screen.contains(lang.name().toLowerCase() + "_btnmainmenueasy"));
        assertTrue(screen, screen.contains(lang.name().toLowerCase() + "_btnmainmenuhard"));
    }

    /** The visible board tiles of the list, each as the dump lines of its children. */
    private List<String> tiles() {
        List<String> tiles = new ArrayList<>();
        int indent = -1;
        for (String line : host.screen().split("\n")) {
            int depth = line.length() - line.trim().length();
            if (line.trim().startsWith("WordBoardToast")) {
                tiles.add("");
                indent = depth;
            } else if (indent >= 0 && depth > indent) {
                tiles.set(tiles.size() - 1, tiles.get(tiles.size() - 1) + line.trim() + "\n");
            } else {
                indent = -1;
            }
        }
        return tiles;
    }

    private static void assertTileNumbers(List<String> tiles, int first, int last) {
        assertEquals(last - first + 1, tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            assertTrue(tiles.get(i), tiles.get(i).contains("\nLabel \"" + (first + i) + "\""));
        }
    }

    private static int labels(String tile) {
        return tile.split("Label ", -1).length - 1;
    }

    /** A saved EN Easy header, through the game's own dynamic database DAO. */
    private void save(int board, int currentSeconds, int bestSeconds) {
        host.game().runtimeManager.buildDatabaseDyn().boardHeaderDAO.saveBoardHeader(
                new WordBoardDynamicHeaderRawData(board, EASY, EN, currentSeconds, bestSeconds));
    }
}
