/*
 * Shows one board slot on the board selection page: a clickable background with the board number,
 * category, best time, an unfinished marker and a star icon. Each toast is bound to a fixed slot
 * within the page. updateToastInfo maps that slot and the game's selected page to a board id,
 * reads the stored header and category, and then restyles or hides the toast. Clicking the
 * background starts or resumes the match for the current boardId. The trophy methods expose the
 * star's size and screen position and let callers toggle its visibility.
 */
package com.selvavex.braingame.screen.selboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.entity.WordBoardDynamicHeaderRawData;
import com.selvavex.braingame.model.type.WordCategoryType;
import com.selvavex.braingame.util.WordUtil;

public class WordBoardToast extends Group {

    /**
     * Used to turn a slot index and a page number into a board id.
     */
    private static final int BOARDS_PER_PAGE = 10;

    public static final float TOAST_WIDTH = 114f;
    public static final float TOAST_HEIGHT = 172.5f;

    private final WordGame wordGame;
    private boolean boardWasFinishedVal, boardHasOngoingMatchVal;
    private String boardBestScoreTimeVal;
    private final int toastIndexInPage;
    /**
     * Assigned by updateToastInfo and read by the click listener at click time, so a click opens
     * the board most recently assigned.
     */
    public int boardId;
    private final Vector2 trophyCoordsVec = new Vector2();

    private final Label.LabelStyle boardNumLabelStyle, boardCategoryLabelStyle,
            unBoardNumLabelStyle, unBoardCategoryLabelStyle;

    private Image bkgImage;
    private Label boardNumLabel;
    private Image boardTrophyIcon;
    private Label boardUnsolvedMatch, boardCategoryLbl, boardBestTime;

    public WordBoardToast(WordGame wordGame, float generalScreenSizeFactor, int toastIndexInPageParam) {
        this.wordGame = wordGame;

        toastIndexInPage = toastIndexInPageParam;

        // Data
        WordBoardDynamicHeaderRawData dynBoardHeader = this.wordGame.databaseManager.getDynBoardHeaderBySeqNum(
                boardId, this.wordGame.selectedDiffType, this.wordGame.selectedLangType);
        boardHasOngoingMatchVal = dynBoardHeader.currentMatchSecondsPlayed > 0;

        // Sizes
        setSize(TOAST_WIDTH * generalScreenSizeFactor, TOAST_HEIGHT * generalScreenSizeFactor);

        // Label styles
        boardNumLabelStyle = new Label.LabelStyle(wordGame.texManager.fontModeschriftTitle, new Color(0xffbf25ff));
        boardCategoryLabelStyle = new Label.LabelStyle(wordGame.texManager.fontRoboto, new Color(0xffbf25ff));
        unBoardNumLabelStyle = new Label.LabelStyle(wordGame.texManager.fontModeschriftTitle, new Color(0x7e4f44ff));
        unBoardCategoryLabelStyle = new Label.LabelStyle(wordGame.texManager.fontRoboto, new Color(0x7e4f44ff));
        Label.LabelStyle boardUnsolvedLabelStyle = new Label.LabelStyle(wordGame.texManager.fontRoboto, new Color(0x7e4f44ff));
        Label.LabelStyle boardBestTimeLabelStyle = new Label.LabelStyle(wordGame.texManager.fontRoboto, new Color(0x114679ff));

        // Background
        bkgImage = new Image(wordGame.texManager.selBoardToast);
        bkgImage.setSize(TOAST_WIDTH * generalScreenSizeFactor, TOAST_HEIGHT * generalScreenSizeFactor);
        bkgImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while an ad runs in the foreground, so no sound plays and no
                // match starts behind it.
                if(!WordBoardToast.this.wordGame.runtimeManager.isAdRunningOnForeground()){ 
                    WordBoardToast.this.wordGame.soundManager.playSelectBoardSound();

                    WordBoardToast.this.wordGame.interMatchManager
                            .startOrResumeMatch(true, boardId, WordBoardToast.this.wordGame.selectedDiffType,
                                    WordBoardToast.this.wordGame.selectedLangType);
                }
            }
        });
        addActor(bkgImage);

        // Board number
        boardNumLabel = new Label("", boardNumLabelStyle);
        // The labels and icon ignore touches so that scene2d hit detection falls through to
        // bkgImage, the only actor with a click listener. Otherwise a click on the text would stop
        // at the label and never reach the background.
        boardNumLabel.setTouchable(Touchable.disabled);
        boardNumLabel.setFontScale(0.90f * generalScreenSizeFactor);
        boardNumLabel.setAlignment(Align.center);
        boardNumLabel.setSize(getWidth(), 25 * generalScreenSizeFactor);
        // At factor 1 this gives 172.5 - 25 - 46 = 101.5.
        boardNumLabel.setY(getHeight() - boardNumLabel.getHeight() - 46 * generalScreenSizeFactor);
        addActor(boardNumLabel);

        // Stars
        boardTrophyIcon = new Image(wordGame.texManager.selBoardSmallStar);
        boardTrophyIcon.setTouchable(Touchable.disabled);
        boardTrophyIcon.setSize(44 * generalScreenSizeFactor, 48 * generalScreenSizeFactor);
        // At factor 1, x is 114 - 35.2 = 78.8 and y is 155.25 - 38.4 = 116.85. A fifth of the
        // icon's width therefore extends past the right edge, and its top sits at 164.85, under
        // the 172.5 height.
        boardTrophyIcon.setPosition(
                getWidth() - boardTrophyIcon.getWidth() * 0.8f,
                0.9f * getHeight() - boardTrophyIcon.getHeight() * 0.8f);
        boardTrophyIcon.setVisible(false); // must show only if board has a score that is not 0
        addActor(boardTrophyIcon);

        // Board Unsolved - numbers section
        boardUnsolvedMatch = new Label(wordGame.translationManager.getUnfinishedString(), boardUnsolvedLabelStyle);
        boardUnsolvedMatch.setTouchable(Touchable.disabled);
        boardUnsolvedMatch.setAlignment(Align.center);
        boardUnsolvedMatch.setFontScale(0.75f * generalScreenSizeFactor);
        // The label keeps its own preferred height and is only stretched to the toast width so
        // that centring works. The category and best-time labels reuse that height.
        boardUnsolvedMatch.setSize(getWidth(), boardUnsolvedMatch.getHeight());
        boardUnsolvedMatch.setY(35 * generalScreenSizeFactor);
        boardUnsolvedMatch.setX(9 * generalScreenSizeFactor);
        boardUnsolvedMatch.setVisible(false);
        addActor(boardUnsolvedMatch);

        // Board category
        boardCategoryLbl = new Label("", boardCategoryLabelStyle);
        boardCategoryLbl.setTouchable(Touchable.disabled);
        boardCategoryLbl.setAlignment(Align.center);
        boardCategoryLbl.setFontScale(0.75f * generalScreenSizeFactor);
        boardCategoryLbl.setSize(getWidth(), boardUnsolvedMatch.getHeight());
        boardCategoryLbl.setY(58 * generalScreenSizeFactor);
        boardCategoryLbl.setVisible(false);
        addActor(boardCategoryLbl);

        // Best Time
        boardBestTime = new Label("", boardBestTimeLabelStyle);
        boardBestTime.setTouchable(Touchable.disabled);
        boardBestTime.setAlignment(Align.center);
        boardBestTime.setFontScale(1f * generalScreenSizeFactor);
        boardBestTime.setSize(getWidth(), boardUnsolvedMatch.getHeight());
        boardBestTime.setPosition(0, 38 * generalScreenSizeFactor);
        addActor(boardBestTime);
    }

    public void updateToastInfo(float generalScreenSizeFactor) {
        // Ids are one-based. Slot 3 on page 2 gives 3 + 1 + 2 * 10 = 24, and slot 0 on page 0
        // gives 1.
        boardId = toastIndexInPage + 1 + (this.wordGame.selectedBoardPageNumber * BOARDS_PER_PAGE);
        WordBoardDynamicHeaderRawData dynBoardHeader = this.wordGame.databaseManager.getDynBoardHeaderBySeqNum(
                boardId, this.wordGame.selectedDiffType, this.wordGame.selectedLangType);
        WordCategoryType boardCategory = this.wordGame.databaseManager.getBoardCategory(
                boardId, this.wordGame.selectedDiffType, this.wordGame.selectedLangType);

        // A missing header, or an id beyond the mode's board count, hides the whole toast. The
        // labels and styles keep whatever the previous board set.
        if(dynBoardHeader == null || boardId > this.wordGame.selectedModeCountOfBoards){
            setVisible(false);
            return; // board not available
        }

        setVisible(true);

        // A board counts as finished when its best time is above 0 and as ongoing when its saved
        // play time is above 0. Both can be true at once.
        boardWasFinishedVal = dynBoardHeader.bestTimeSeconds > 0;
        boardHasOngoingMatchVal = dynBoardHeader.currentMatchSecondsPlayed > 0;
        boardBestScoreTimeVal = WordUtil.formatTime(dynBoardHeader.bestTimeSeconds);

        // An ongoing match switches to the unfinished background and colours and shifts the number
        // and category 8 units right. The else branch restores all of these, so a reused toast
        // does not keep the previous board's look.
        if(boardHasOngoingMatchVal){
            bkgImage.setDrawable(new TextureRegionDrawable(wordGame.texManager.selBoardToastUnfinished));
            boardNumLabel.setStyle(unBoardNumLabelStyle);
            boardCategoryLbl.setStyle(unBoardCategoryLabelStyle);
            boardNumLabel.setX(generalScreenSizeFactor * 8);
            boardCategoryLbl.setX(generalScreenSizeFactor * 8);
        }else{
            bkgImage.setDrawable(new TextureRegionDrawable(wordGame.texManager.selBoardToast));
            boardNumLabel.setStyle(boardNumLabelStyle);
            boardCategoryLbl.setStyle(boardCategoryLabelStyle);
            boardNumLabel.setX(0);
            boardCategoryLbl.setX(0);
        }

        boardNumLabel.setText(boardId + "");

        boardTrophyIcon.setVisible(boardWasFinishedVal);

        // The best time is shown only for a finished board with no match in progress. The star
        // above shows for any finished board, ongoing or not.
        if(boardWasFinishedVal && !boardHasOngoingMatchVal){
            boardBestTime.setText(boardBestScoreTimeVal + "");
        }else{
            boardBestTime.setText("");
        }

        boardUnsolvedMatch.setVisible(boardHasOngoingMatchVal);

        if(boardCategory != WordCategoryType.MISCELLANEOUS){
            boardCategoryLbl.setText(wordGame.translationManager.getCategoryNameString(boardCategory));
            boardCategoryLbl.setVisible(true);
        }else{
            boardCategoryLbl.setText("");
            boardCategoryLbl.setVisible(false);
        }
    }

    /**
     * Converts the star's local centre to stage coordinates and then to screen coordinates, where
     * y grows downward. The toast must be on a stage, because getStage is dereferenced. Both axes
     * are recomputed on every call, so fetching x and y costs two conversions.
     */
    public float getTrophyCenter(boolean isX){
        trophyCoordsVec.set(boardTrophyIcon.getWidth() / 2, boardTrophyIcon.getHeight() / 2);
        boardTrophyIcon.localToStageCoordinates(trophyCoordsVec);
        boardTrophyIcon.getStage().stageToScreenCoordinates(trophyCoordsVec);

        return isX ? trophyCoordsVec.x : trophyCoordsVec.y;
    }

    public float getTrophyWidth(){
        return boardTrophyIcon.getWidth();
    }

    public float getTrophyHeight(){
        return boardTrophyIcon.getHeight();
    }

    /**
     * Hides the star whatever the board's state. The next updateToastInfo sets it again from the
     * board's data.
     */
    public void makeTrophyInvisible(){
        boardTrophyIcon.setVisible(false);
    }

    public void makeTrophyVisible(){
        boardTrophyIcon.setVisible(true);
    }
}
