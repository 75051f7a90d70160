/*
 * Turns touch input on a word-search grid into selected letters and strings, and closes a match
 * once every target word is found. Both selection methods use the same geometry. They find the
 * start and end cells by reference and take a unit step from start toward end. They pull the end
 * back one cell when the touch has moved back from that cell's center. checkIfMatchEnded gates
 * finishCurrentMatchVictory, which updates the shared game state, prefs, database, remote API and
 * end animation in a fixed order.
 */
package com.selvavex.braingame.manager;

import com.badlogic.gdx.math.Vector2;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.entity.WordBoardDynamicWordRawData;
import com.selvavex.braingame.model.entity.WordCurrentMatch;
import com.selvavex.braingame.model.entity.WordStaticWordRawData;
import com.selvavex.braingame.screen.match.WordMatchGridLetter;

public class WordIntraMatchManager {

    private final WordGame wordGame;

    public WordIntraMatchManager(WordGame wordGame) {
        this.wordGame = wordGame;
    }

    /**
     * Marks the current match finished and records the finish time as the seconds played. It bumps
     * the finished-match counter and saves to the database, then starts the end animation and
     * deletes the match's words. The board-finished API call is sent only when there was no
     * previous best time above zero, that is, on the first completion of this board.
     */
    public void finishCurrentMatchVictory() {
        WordCurrentMatch currentMatch = wordGame.currentMatch;
        wordGame.matchEndedAnimationPendingBoardSeqNum = wordGame.currentMatch.boardRawData.boardNum;

        currentMatch.finished = true;
        currentMatch.finishedTimeSeconds = currentMatch.totalSecondsPlayed;
        // Captured before the database call below, so the first-completion test uses the value
        // held at the moment of victory.
        final boolean hasPreviousBestTime = currentMatch.previousBestTimeSeconds > 0;

        wordGame.prefsManager.incrementNumberOfMatchesFinished();

        wordGame.databaseManager.finishDatabaseInfoAndSaveBestScoreIfApplicable();

        if (!hasPreviousBestTime) {//aqui eh para o primeiro finish
            wordGame.apiManager.doSendBoardFinished(currentMatch.boardRawData.boardNum, currentMatch.boardRawData.diffType, currentMatch.finishedTimeSeconds);
        }
        wordGame.startMatchEndAnimation(currentMatch.boardRawData.boardNum);
        wordGame.databaseManager.deleteWordsOfCompletedMatch();
    }

    /**
     * Finishes the match when the count of found words equals the count of target words; the
     * finished flag stops a later call from finishing it again. Returns true only on the call that
     * ended the match, and false when there is no current match.
     */
    public boolean checkIfMatchEnded() {
        boolean ended = false;
        if (wordGame.currentMatch != null && !wordGame.currentMatch.finished
                && wordGame.currentMatch.matchWords.size() == wordGame.currentMatch.boardRawData.targetWords.size()) {
            finishCurrentMatchVictory();
            ended = true;
        }
        return ended;
    }

    /**
     * Hit-tests the touch point against every cell's rectangle, inclusive on the left and bottom
     * edges and exclusive on the right and top, so a point on a shared border belongs to one cell.
     * If several cells contain the point, the last one in row-major order wins. Returns null when
     * no cell contains it. The grid needs at least one row for letters[0].
     */
    public WordMatchGridLetter getLetterByPosition(float touchX, float touchY, WordMatchGridLetter[][] letters) {
        WordMatchGridLetter letter = null;
        int numLines = letters.length;
        int numCols = letters[0].length;
        for (int line = 0; line < numLines; line++) {
            for (int col = 0; col < numCols; col++) {
                if(touchX >= letters[line][col].getX()
                        && touchX < letters[line][col].getX() + letters[line][col].getWidth()
                        && touchY >= letters[line][col].getY()
                        && touchY < letters[line][col].getY() + letters[line][col].getHeight()) {
                    letter = letters[line][col];
                }
            }
        }
        return letter;
    }


    /**
     * Returns the x and y of the cell the selection really ends on. Start and end cells are found
     * by identity, and a letter not in the grid leaves its indices at 0. The end is stepped one
     * cell back toward the start when the touch has come back past the end letter's center by more
     * than the margin, using the same test as getSelectedWord.
     */
    public Vector2 lastValidSelectedLetterPosition(WordMatchGridLetter[][] letters,
                                                   WordMatchGridLetter wordStartLetter,
                                                   WordMatchGridLetter endLetter,
                                                   Vector2 wordStartPos,
                                                   Vector2 wordCurrentPos) {
        int startLetterLine = 0;
        int startLetterCol = 0;
        int endLetterLine = 0;
        int endLetterCol = 0;

        for (int line = 0; line < letters.length; line++) {
            for (int col = 0; col < letters[0].length; col++) {
                if(letters[line][col] == wordStartLetter) {
                    startLetterLine = line;
                    startLetterCol = col;
                }
                if(letters[line][col] == endLetter) {
                    endLetterLine = line;
                    endLetterCol = col;
                }
            }
        }

        //determine if is last or first letter of word
        int lineParam = 0;
        int colParam = 0;
        // Each step is -1, 0 or 1 per axis, the unit move from start toward end; the pull-back
        // below subtracts that same step.
        if(startLetterLine > endLetterLine) {
            lineParam = -1;
        } else if(startLetterLine < endLetterLine) {
            lineParam = 1;
        }
        if(startLetterCol > endLetterCol) {
            colParam = -1;
        } else if(startLetterCol < endLetterCol) {
            colParam = 1;
        }
        float endLetterCenterX = endLetter.getX() + endLetter.getWidth() / 2f;
        float endLetterCenterY = endLetter.getY() + endLetter.getHeight() / 2f;
        // Both margins are 20% of the letter width, e.g. 20 units for a letter 100 wide.
        float selectPercentParamX = endLetter.getWidth() * 0.2f;
        float selectPercentParamY = endLetter.getWidth() * 0.2f;

        // Each clause covers one side: the end center lies beyond the start touch on that axis,
        // and the current touch has returned toward the start past the center by more than the
        // margin.
        if((endLetterCenterX < wordStartPos.x && endLetterCenterX + selectPercentParamX < wordCurrentPos.x)
                || (endLetterCenterX > wordStartPos.x && endLetterCenterX - selectPercentParamX > wordCurrentPos.x)
                || (endLetterCenterY < wordStartPos.y && endLetterCenterY + selectPercentParamY < wordCurrentPos.y)
                || (endLetterCenterY > wordStartPos.y && endLetterCenterY - selectPercentParamY > wordCurrentPos.y) ) {
            endLetterLine-=lineParam;
            endLetterCol-=colParam;
        }

        Vector2 letterPosition = new Vector2(letters[endLetterLine][endLetterCol].getX(), letters[endLetterLine][endLetterCol].getY());
        return letterPosition;
    }

    /**
     * Builds the string of letters from the start cell to the end cell along a row, a column or a
     * 45-degree diagonal. Returns an empty string when either letter is null or the cells are not
     * aligned. Returns the start letter alone when the two cells coincide.
     */
    public String getSelectedWord(WordMatchGridLetter[][] letters, WordMatchGridLetter wordStartLetter, WordMatchGridLetter endLetter, Vector2 wordStartPos, Vector2 wordCurrentPos) {
        String selectedWord = "";

        if(wordStartLetter == null || endLetter == null) {
            return selectedWord;
        }

        int startLetterLine = 0;
        int startLetterCol = 0;
        int endLetterLine = 0;
        int endLetterCol = 0;

        for (int line = 0; line < letters.length; line++) {
            for (int col = 0; col < letters[0].length; col++) {
                if(letters[line][col] == wordStartLetter) {
                    startLetterLine = line;
                    startLetterCol = col;
                }
                if(letters[line][col] == endLetter) {
                    endLetterLine = line;
                    endLetterCol = col;
                }
            }
        }

        if(startLetterLine == endLetterLine && startLetterCol == endLetterCol) {
            selectedWord = wordStartLetter.getText();
            return selectedWord;
        }

        //ignore selections that are not a line, a column or a true diagonal
        if(!(startLetterLine == endLetterLine || startLetterCol == endLetterCol || Math.abs(startLetterLine - endLetterLine) == Math.abs(startLetterCol - endLetterCol))) return selectedWord;

        //determine if is last or first letter of word
        int lineParam = 0;
        int colParam = 0;
        if(startLetterLine > endLetterLine) {
            lineParam = -1;//top first
        } else if(startLetterLine < endLetterLine) {
            lineParam = 1;
        }
        if(startLetterCol > endLetterCol) {
            colParam = -1;
        } else if(startLetterCol < endLetterCol) {
            colParam = 1;
        }

        float endLetterCenterX = endLetter.getX() + endLetter.getWidth() * 0.5f;
        float endLetterCenterY = endLetter.getY() + endLetter.getHeight() * 0.5f;
        float selectPercentParamX = endLetter.getWidth() * 0.20f;
        float selectPercentParamY = endLetter.getWidth() * 0.20f;

        // Example: a letter 100 wide at x 200 has center 250 and margin 20. With the start touch
        // at x 500, a current touch at x 275 exceeds 270, so the end moves one cell back toward
        // the start; a touch at 260 keeps it.
        if((endLetterCenterX < wordStartPos.x && endLetterCenterX + selectPercentParamX < wordCurrentPos.x)
                || (endLetterCenterX > wordStartPos.x && endLetterCenterX - selectPercentParamX > wordCurrentPos.x)
                || (endLetterCenterY < wordStartPos.y && endLetterCenterY + selectPercentParamY < wordCurrentPos.y)
                || (endLetterCenterY > wordStartPos.y && endLetterCenterY - selectPercentParamY > wordCurrentPos.y) ) {
            // Stepping back along the same unit direction keeps the cells aligned, so the walk
            // below still lands exactly on the end cell.
            endLetterLine-=lineParam;
            endLetterCol-=colParam;
        }


        //end letter was pulled back onto the start letter
        if(startLetterLine == endLetterLine && startLetterCol == endLetterCol) {
            selectedWord = wordStartLetter.getText();
            return selectedWord;
        }

        // Example: start (2,1) and end (2,4) give step (0,1), so columns 1, 2 and 3 are collected
        // here and column 4 after the loop. If the end was pulled back to (2,3), the result has
        // three letters.
        while(!(startLetterLine == endLetterLine && startLetterCol == endLetterCol)) {
            selectedWord += letters[startLetterLine][startLetterCol].getText();
            startLetterLine+=lineParam;
            startLetterCol+=colParam;
        }
        selectedWord += letters[startLetterLine][startLetterCol].getText();
        return selectedWord;
    }

    /**
     * Linear scan of the current match's found words by wordId; true as soon as one matches.
     */
    public boolean isFoundWord(WordStaticWordRawData aword) {
        for (WordBoardDynamicWordRawData w : wordGame.currentMatch.matchWords) {
            if(w.wordId == aword.wordId) {
                return true;
            }
        }
        return false;
    }
}
