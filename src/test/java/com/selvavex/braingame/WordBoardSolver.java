package com.selvavex.braingame;

import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.util.WordUtil;

import java.util.ArrayList;

/** Test helper: finds the current board's words in its grid and drags along them as a finger does. */
final class WordBoardSolver {

    private WordBoardSolver() {
    }

    /** Start row and column, end row and column of a word on a straight line of the grid. */
    static int[] locate(char[][] g, String word) {
        int n = word.length() - 1;
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[0].length; c++) {
                for (int d = 0; d < 9; d++) {
                    int dr = d / 3 - 1, dc = d % 3 - 1, i = 0;
                    if (d == 4 || r + dr * n < 0 || r + dr * n >= g.length || c + dc * n < 0 || c + dc * n >= g[0].length) {
                        continue;
                    }
                    while (i <= n && g[r + dr * i][c + dc * i] == word.charAt(i)) {
                        i++;
                    }
                    if (i > n) {
                        return new int[] { r, c, r + dr * n, c + dc * n };
                    }
                }
            }
        }
        throw new AssertionError("not in the grid: " + word);
    }

    /** Drags along every word of the current match, which finishes it. */
    static void swipeAllWords(WordAndroidHost host) {
        char[][] grid = host.game().currentMatch.boardRawData.worldLetters;
        for (WordStaticWordRawData word : new ArrayList<>(host.game().currentMatch.boardRawData.targetWords)) {
            int[] at = locate(grid, WordUtil.formatToWorldString(word.wordString));
            float[] a = host.cellCenter(at[0], at[1]);
            float[] b = host.cellCenter(at[2], at[3]);
            host.drag(a[0], a[1], b[0], b[1]);
        }
    }
}
