package com.selvavex.braingame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.util.WordUtil;

import java.util.ArrayList;

/** Test helper: finds the current board's words in its grid and swipes them as a finger does. */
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

    /** Swipes every word of the current match, which finishes it. */
    static void swipeAllWords(WordAndroidHost host) {
        char[][] grid = host.game().currentMatch.boardRawData.worldLetters;
        for (WordStaticWordRawData word : new ArrayList<>(host.game().currentMatch.boardRawData.targetWords)) {
            int[] at = locate(grid, WordUtil.formatToWorldString(word.wordString));
            swipe(host, host.cellCenter(at[0], at[1]), host.cellCenter(at[2], at[3]));
        }
    }

    /** A finger down on a, moved to b and resting there, then up: MotionEvents, a frame after each. */
    static void swipe(WordAndroidHost host, float[] a, float[] b) {
        View view = ((AndroidGraphics) host.activity().getGraphics()).getView();
        long down = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            float[] p = i == 0 ? a : b;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], p[0], p[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            host.frame();
        }
    }
}
