/*
 * Runs one word-search match screen. It builds a HUD on mainStage: a banner panel, a horizontally
 * scrolling two-row list of target words, a book background, a flag, a back button and a clock. A
 * separate endStarStage carries the selected-word scroll, the found-word fly-outs and the end
 * star, and the letter grid is drawn through its own orthographic camera and SpriteBatch.
 * showInner must build the HUD first, because sizing the world and fitting the camera read bookBkg
 * and scrollWordContainer; the grid is then laid out from that world size. The public methods
 * updateLastTouch, handleTouchDown and handleTouchUp take in touch state. Each frame turns the
 * drag into an angle snapped to eight directions, draws the selection bar, and on touch-up matches
 * the selected text against unfound targets, recording and saving a hit and finishing the match
 * once every target is found.
 */
package com.selvavex.braingame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.selvavex.braingame.model.type.WordTouchType;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.entity.WordBoardDynamicWordRawData;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.model.type.WordSelectionColorType;
import com.selvavex.braingame.model.type.WordTranslatableTextureType;
import com.selvavex.braingame.screen.dialog.WordDefaultDialog;
import com.selvavex.braingame.screen.match.WordMatchGameInputHandler;
import com.selvavex.braingame.screen.match.WordMatchGridLetter;
import com.selvavex.braingame.util.WordConfigDebug;
import com.selvavex.braingame.util.WordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordScreenMatch extends WordBaseScreen {

    /**
     * Clear colour for the screen, with each 0–255 channel scaled to 0–1 for glClearColor; for
     * example 115 / 255 ≈ 0.451.
     */
    private static final float BACKGROUND_COLOR_R = 115f / 255f;
    private static final float BACKGROUND_COLOR_G = 194f / 255f;
    private static final float BACKGROUND_COLOR_B = 238f / 255f;

    private Image bigStarImage;
    private Label topClockLabel;
    private Image bottomBannerPanel;
    private Image bookBkg;
    private Image langImg;
    private Button btnBack;
    private Image selectedWordScroll;
    private Label topSelectedWordLabel;
    /**
     * Grid size in world units, set in calculateWorldSize at ten times screen-based HUD sizes; the
     * camera zoom chosen in fixCameraZoom scales it back onto the screen.
     */
    private float worldWidth;
    private float worldHeight;
    /**
     * Size of one grid cell, worldHeight / rows and worldWidth / columns; colWidth also sets the
     * thickness and start overhang of every selection bar.
     */
    private float lineHeight;
    private float colWidth;
    /**
     * Fraction of colWidth used as the selection bar thickness, chosen per difficulty in
     * setSelectionHeightParam.
     */
    private float selectionHeightParam;
    private WordMatchGridLetter[][] worldLetters;
    private float lastDeltaWorldPerPixelWidth;
    private float lastDeltaWorldPerPixelHeight;
    /**
     * Latest touch in grid world coordinates, refreshed by updateLastTouch for every touch type;
     * drag geometry and the out-of-grid checks read these values.
     */
    private float lastTouchWorldX;
    private float lastTouchWorldY;
    /**
     * Latest touch in HUD stage coordinates.
     */
    private float lastTouchHudX;
    private float lastTouchHudY;
    private WordMatchGridLetter lastTouchLetter;
    /**
     * Snapshot taken on TOUCH_DOWN only; lastTouchDownLetter is the anchor letter that every
     * selection starts from.
     */
    private float lastTouchDownWorldX;
    private float lastTouchDownWorldY;
    private float lastTouchDownHudX;
    private float lastTouchDownHudY;
    private WordMatchGridLetter lastTouchDownLetter;
    /**
     * Snapshot taken on TOUCH_UP only; the HUD point places the fly-out label in animateFoundWord.
     */
    private float lastTouchUpWorldX;
    private float lastTouchUpWorldY;
    private float lastTouchUpHudX;
    private float lastTouchUpHudY;
    private WordMatchGridLetter lastTouchUpLetter;
    private float lastTouchDragConsideredHudX;
    private float lastTouchDragConsideredHudY;
    /**
     * Timestamp that limits the banner check in updateBannerPanelSizeIfNeeded to once per second.
     */
    private long lastUpdateBannerPanelMs;
    /**
     * Last banner height percentage seen, so the HUD is laid out again only when the value
     * changes; it starts at 0.
     */
    private float lastBannerHeightPercent;
    /**
     * Starts at 0, so the first frame sends a screen view and later ones follow every 180000 ms
     * (three minutes).
     */
    private long lastSentMatchAnalyticsMs;

    /**
     * Labels of still-unfound words in display order; found words are removed from this list and
     * the layout is reflowed from what remains.
     */
    private List<Label> targetWordLabels;
    /**
     * Bars for words already found, restored in showInner or added on each hit, and drawn over the
     * letters every frame.
     */
    private List<Container<Image>> foundWordsSelectionContainer;
    private ScrollPane scrollWordContainer;
    private Group targetWordGroup;
    /**
     * Bar for the drag in progress, created fresh on each accepted touch-down.
     */
    Container<Image> selectionAreaContainer;
    public OrthographicCamera cameraMatch;
    private float cameraMaxZoom = 10f;
    private float cameraMinZoom = 1f;
    /**
     * Overlay stage drawn after the grid, so the word scroll, star and fly-outs appear on top of
     * the letters.
     */
    public Stage endStarStage;
    private WordMatchGameInputHandler wordInputHandler;
    /**
     * Starts at 0, so the first eligible frame saves at once.
     */
    private long lastSaveMatchMs = 0l;

    /**
     * Time of the last touch of any kind; renderInner uses it to pick the frame cap.
     */
    private long lastTouchDownMs = 0;
    private long lastTouchMs = 0;
    private long lastTouchUpMs = 0;

    /**
     * Drag geometry recomputed in updateDragValidPositions: the valid start is the centre of the
     * touch-down letter, the end is the point at the touch distance along the snapped angle, and
     * the valid end lies just beyond the last valid letter.
     */
    private Vector2 lastDragValidStartPosition = null;
    private Vector2 lastDragEndPosition = null;
    private Vector2 lastDragValidEndPosition = null;
    /**
     * Snapped drag angle in degrees; lastUsedAngle holds the angle used for the last label update,
     * and -1 means none has been recorded for this drag.
     */
    private float selectionAngle = 0;
    private float lastUsedAngle = -1f;
    /**
     * Raw touch distance from the start letter's centre, and the distance to the valid end, which
     * becomes the length of a committed bar.
     */
    private float selectionDistance = 0;
    private float lastValidDistance = 0;
    /**
     * Letter looked up at lastDragEndPosition in updateLastTouch; updateSelectedWordLabel treats
     * null as the drag having left the usable area.
     */
    private WordMatchGridLetter lastSelectedLetter = null;

    private final Vector3 tempProjectCoords = new Vector3();

    /**
     * Carries fractions of a second between frames so the clock advances in whole seconds.
     */
    private float clockTimeAccumulatorSeconds;

    /**
     * Ensures showBanner is requested at most once per screen instance.
     */
    private boolean hasTriedToShowBanner = false;

    /**
     * Reused to measure label text widths without allocating per call.
     */
    private final GlyphLayout fontLayout = new GlyphLayout();

    /**
     * True between an accepted touch-down and the commit or cancel of that drag; most per-frame
     * selection work is skipped while false.
     */
    private boolean isDragging = false;

    /**
     * Set when a found label is removed; the next tickUpdates reflows the word list once and
     * clears it.
     */
    private boolean updateWordsPending = false;

    /**
     * Colour of the drag in progress, null when there is none; animateFoundWord also reads it, so
     * it must still be set while a hit is processed.
     */
    private Color selectionColor = null;
    /**
     * Index of the next WordSelectionColorType handed out by getNextColor, cycling through all
     * values.
     */
    private int nextColorOrdinal = 0;

    /**
     * Batch owned by this screen for everything drawn in world coordinates; it is created once
     * here and disposed in dispose.
     */
    private final SpriteBatch matchWorldBatch;

    private FPSLogger fpsLogger;


    /**
     * Only the batch and the found-bar list are made here; all other state is built in showInner,
     * and the bar list is filled there for a resumed match.
     */
    public WordScreenMatch(WordGame wordGame) {
        super(wordGame, WordScreenType.MATCH);
        this.foundWordsSelectionContainer = new ArrayList<>();
        this.matchWorldBatch = new SpriteBatch();
    }

    /**
     * Setup order matters: textures before the HUD, the HUD before world sizing and camera fitting
     * (both read bookBkg and scrollWordContainer), and the world size before the grid; colours are
     * seeded before the saved bars consume them.
     */
    @Override
    public void showInner() {
        // setToOrtho(false) sizes the viewport to the screen with y pointing up; zoom is reset
        // explicitly because fixCameraZoom starts from zoom 1.
        this.cameraMatch = new OrthographicCamera();
        this.cameraMatch.setToOrtho(false);
        this.cameraMatch.zoom = 1f;

        wordGame.texManager.loadMatchTextures();

        // Created before populateHud, which adds the word scroll, its label and the star to this
        // stage.
        endStarStage = new Stage(new ScreenViewport());
        populateHud();
        calculateWorldSize();
        setSelectionHeightParam();
        fixCameraPositionAndZoom();
        populateWorldGrid();
        initializeColors();
        populateSelectionContainer();

        wordInputHandler = new WordMatchGameInputHandler(wordGame, this);
        // InputMultiplexer offers each event to its processors in order and stops at the first
        // that returns true, so the back key comes first, HUD widgets next, and the grid handler
        // only sees events the stage did not take.
        final InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(wordGame.backKeyHandler);
        multiplexer.addProcessor(wordInputHandler.updateTouchVariablesAdapter);
        multiplexer.addProcessor(mainStage);
        multiplexer.addProcessor(wordInputHandler);
        Gdx.input.setInputProcessor(multiplexer);

        // Counts setup as a touch, so the first frames run at the highest frame cap.
        this.lastTouchMs = System.currentTimeMillis();
        this.clockTimeAccumulatorSeconds = 0f;
        updateClockLabel();

        mainStage.setDebugAll(false);
    }

    /**
     * A random starting ordinal varies the first selection colour from match to match.
     */
    private void initializeColors() {
        Random rand = new Random();
        this.nextColorOrdinal = rand.nextInt(WordSelectionColorType.values().length);
    }

    /**
     * Rebuilds the bars of a resumed match from the saved start, distance and angle, drawing
     * colours from the same cycle as new selections.
     */
    private void populateSelectionContainer() {
        if (wordGame.currentMatch.matchWords.size() > 0) {
            for (WordBoardDynamicWordRawData word : wordGame.currentMatch.matchWords) {
                foundWordsSelectionContainer.add(createNewSelectionAreaContainer(word.startXPos, word.startYPos, word.distance, word.angle, getNextColor()));
            }
        }
    }

    /**
     * Width is 95% of the screen width times ten, and height is 80% of the book height times ten;
     * for example a 1080-wide screen gives worldWidth 10260. populateHud must already have created
     * bookBkg.
     */
    private void calculateWorldSize() {
        float bannerSpace = 0f;
        if (!wordGame.adsManager.isAdsRemoved()) {
            bannerSpace = .12f * getScreenHeight();
        }

        worldWidth = 0.95f * getScreenWidth() * 10f;
        worldHeight = bookBkg.getHeight() * .80f * 10f;
    }

    private void populateWorldGrid() {
        int numLines = wordGame.currentMatch.boardRawData.worldLetters.length;
        int numCols = wordGame.currentMatch.boardRawData.worldLetters[0].length;

        this.lineHeight = worldHeight / numLines;
        this.colWidth = worldWidth / numCols;

        this.worldLetters = new WordMatchGridLetter[numLines][numCols];

        for (int line = 0; line < numLines; line++) {
            for (int col = 0; col < numCols; col++) {

                worldLetters[line][col] = new WordMatchGridLetter(wordGame.currentMatch.boardRawData.worldLetters[line][col], wordGame);
                worldLetters[line][col].setSize(colWidth, lineHeight);
                // Flips the row index so raw row 0 appears at the top of the world.
                worldLetters[line][col].setPosition(col * colWidth, (numLines - line - 1) * lineHeight);
                // Padding shrinks as the row count grows; with 10 rows and colWidth 1000 it is
                // 1000 * 3 / 20 = 150.
                worldLetters[line][col].setPadding(colWidth * (3f / (2 * numLines)));
            }
        }
    }


    /**
     * Thicker bars on harder difficulties; a difficulty not listed leaves the previous value,
     * which is 0 on a fresh screen.
     */
    public void setSelectionHeightParam() {
        switch(wordGame.selectedDiffType) {
        case EASY:
            selectionHeightParam = .65f;
            break;
        case MEDIUM:
            selectionHeightParam = .66f;
            break;
        case HARD:
            selectionHeightParam = .67f;
            break;
        case INSANE:
            selectionHeightParam = .75f;
            break;
        }
    }
    
    @Override
    public void sendAnalyticsScreen() {
    }

    /**
     * Zoom is fitted before position, because fixCameraPosition unprojects through the camera with
     * its final zoom.
     */
    private void fixCameraPositionAndZoom() {
        fixCameraZoom();
        fixCameraPosition();
    }

    /**
     * Resets to zoom 1, centred on the world, so the following projection starts from a known
     * state, then maps HUD points to world units and fits the world width to the visible width.
     */
    private void fixCameraZoom() {
        this.cameraMatch.zoom = 1f;
        this.cameraMatch.position.x = worldWidth / 2f;
        this.cameraMatch.position.y = worldHeight / 2f;
        this.cameraMatch.update();

        final Vector3 visibleBottomLeftPos = new Vector3(0, scrollWordContainer.getHeight(), 0);
        final Vector3 visibleTopRightPos = new Vector3(getScreenWidth(), bookBkg.getY(), 0);

        // HUD stage coordinates go to screen pixels through the stage camera and back into world
        // units through cameraMatch at zoom 1; only the x values feed the result.
        mainStage.getCamera().project(visibleBottomLeftPos);
        mainStage.getCamera().project(visibleTopRightPos);

        cameraMatch.unproject(visibleBottomLeftPos);
        cameraMatch.unproject(visibleTopRightPos);

        float visibleDeltaX = Math.abs(visibleTopRightPos.x - visibleBottomLeftPos.x);

        // Zoom is the world width over its visible span; if the screen spans 1080 units at zoom 1
        // and worldWidth is 10260, this gives 9.5, and the extra 1.14 factor gives about 10.83,
        // leaving a margin at the sides.
        float finalZoom = (worldWidth / visibleDeltaX);

        this.cameraMatch.zoom = finalZoom * 1.14f;
        this.cameraMatch.update();
    }

    /**
     * Moves the camera vertically only, onto the world y that lies under the HUD point 48% of the
     * way up the book; x stays at worldWidth / 2 from fixCameraZoom.
     */
    private void fixCameraPosition() {
        final Vector3 visibleCenterPos = new Vector3(0, bookBkg.getY() + bookBkg.getHeight() * .48f, 0);

        mainStage.getCamera().project(visibleCenterPos);
        cameraMatch.unproject(visibleCenterPos);

        this.cameraMatch.position.y = visibleCenterPos.y;
        this.cameraMatch.update();
    }


    /**
     * Builds every HUD actor. The banner panel is hidden and only 100 * screenSizeFactor tall when
     * ads are not removed (otherwise zero height), and its top anchors the word strip, which in
     * turn sets the book's lower edge.
     */
    private void populateHud() {
        float bannerHeight = 0f;
        if (!wordGame.adsManager.isAdsRemoved()) {
            bannerHeight = 100f * screenSizeFactor;
        }

        bottomBannerPanel = new Image(wordGame.texManager.matchBannerBkg);
        bottomBannerPanel.setSize(getScreenWidth(), bannerHeight);
        bottomBannerPanel.setPosition(0f, 0f);
        bottomBannerPanel.setVisible(false);
        mainStage.addActor(bottomBannerPanel);

        targetWordGroup = new Group();
        scrollWordContainer = new ScrollPane(targetWordGroup);
        scrollWordContainer.setSize(getScreenWidth(), 90f * screenSizeFactor);
        scrollWordContainer.setPosition(0f, bottomBannerPanel.getTop() + 1f * screenSizeFactor);
        scrollWordContainer.setFadeScrollBars(false);
        // Scrolling is enabled horizontally and disabled vertically, so the two rows of words
        // scroll sideways.
        scrollWordContainer.setScrollingDisabled(false, true);

        targetWordLabels = new ArrayList<>();
        final Label.LabelStyle targetWordLabelStyle = new Label.LabelStyle(wordGame.texManager.fontHauraSmall, new Color(0x75544aff));

        // Two rows fill side by side: each label goes to whichever row currently ends further
        // left, the top row on a tie. Starting both at 10 units, word 1 goes on top, and word 2
        // goes below because the top row has moved right.
        float topLastColXPos = 10f * screenSizeFactor;
        float bottomLastColXPos = 10f * screenSizeFactor;
        float lineYPos;
        float colXPos;
        int i;

        for (i = 0; i < wordGame.currentMatch.boardRawData.targetWords.size(); i++) {
            Label lbl = new Label(WordUtil.formatWordToFindString(wordGame.currentMatch.boardRawData.targetWords.get(i).wordString), targetWordLabelStyle);
            lbl.setFontScale(0.8f * screenSizeFactor);
            fontLayout.setText(lbl.getStyle().font, lbl.getText());
            // The width is the measured text times 1.05 and screenSizeFactor, while the font is
            // drawn at 0.8 scale, which leaves a gap between neighbouring words.
            lbl.setWidth(fontLayout.width * 1.05f * screenSizeFactor);
            lbl.setAlignment(Align.left);
            // An already found word gets width 0 so it takes no room in the row; it is then hidden
            // and left out of the list and the group.
            if (wordGame.intraMatchManager.isFoundWord(wordGame.currentMatch.boardRawData.targetWords.get(i))) {
                lbl.setWidth(0f);
            }

            if (topLastColXPos <= bottomLastColXPos) {
                lineYPos = (scrollWordContainer.getHeight() / 2f) + ((scrollWordContainer.getHeight() / 2f - lbl.getHeight()) / 2f) - 7f * screenSizeFactor;
                colXPos = topLastColXPos;
                topLastColXPos += lbl.getWidth();
            } else {
                lineYPos = ((scrollWordContainer.getHeight() / 2f) - lbl.getHeight()) / 2f + 7f * screenSizeFactor;
                colXPos = bottomLastColXPos;
                bottomLastColXPos += lbl.getWidth();
            }

            lbl.setPosition(colXPos, lineYPos);

            if (wordGame.intraMatchManager.isFoundWord(wordGame.currentMatch.boardRawData.targetWords.get(i))) {
                lbl.setVisible(false);
            } else {
                if (WordConfigDebug.is_DEBUG_CHEAT_MODE_ACTIVE()) {
                    lbl.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Label cheatLabel = ((Label)event.getTarget());
                            cheatModeShowClickedWord(cheatLabel.getText().toString().toUpperCase());
                        }
                    });
                }

                targetWordLabels.add(lbl);
                targetWordGroup.addActor(lbl);
                // The group grows to the end of the longer row so the pane can scroll over all
                // words.
                targetWordGroup.setSize(Math.max(topLastColXPos, bottomLastColXPos), scrollWordContainer.getHeight());
            }
        }

        // Create Scroll Bkg
        final Image scrollBkg = new Image(wordGame.texManager.matchWordPanelBkg);
        // The background covers at least the pane width even when the words are fewer; index 0
        // puts it behind the labels.
        scrollBkg.setSize(Math.max(targetWordGroup.getWidth(), scrollWordContainer.getWidth()), targetWordGroup.getHeight());
        scrollBkg.setPosition(0f, 0f);
        targetWordGroup.addActorAt(0, scrollBkg);
        mainStage.addActor(scrollWordContainer);

        //BOOK
        bookBkg = new Image(wordGame.texManager.matchBookBkg);
        // The book fills everything between the top of the word strip and the top of the screen.
        bookBkg.setSize(getScreenWidth(), getScreenHeight() - scrollWordContainer.getTop());
        bookBkg.setPosition(0f, getScreenHeight() - bookBkg.getHeight());
        bookBkg.setTouchable(Touchable.disabled);
        mainStage.addActor(bookBkg);

        // Lang Image
        langImg = new Image(wordGame.texManager.getLanguageTexture(wordGame.selectedLangType, WordTranslatableTextureType.FLAG, 0));
        langImg.setSize(getScreenWidth() * .18f, getScreenWidth() * .18f * .5f);
        langImg.setPosition((getScreenWidth() - langImg.getWidth()) / 2f, getScreenHeight() - bookBkg.getHeight() * .11f);
        mainStage.addActor(langImg);

        btnBack = new Button(
            new Image(wordGame.texManager.getLanguageTexture(wordGame.selectedLangType, WordTranslatableTextureType.BACK, 0)).getDrawable(),
            new Image(wordGame.texManager.getLanguageTexture(wordGame.selectedLangType, WordTranslatableTextureType.BACK, 1)).getDrawable()
        );
        // The back button keeps a 2.48:1 aspect at 10% of the book height and is pinned to the
        // top-left corner.
        btnBack.setSize(bookBkg.getHeight() * .10f * 2.48f, bookBkg.getHeight() * .10f);
        btnBack.setPosition(0f, getScreenHeight() - btnBack.getHeight());
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (wordGame.currentMatch == null) {
                    return;
                }//avoid crash.
                // Ignored during the end animation and while an ad is in the foreground.
                if (!wordGame.currentMatch.isAnimatingMatchEnd && !wordGame.runtimeManager.isAdRunningOnForeground()) {
                    wordGame.soundManager.playButtonSound();
                    exitOngoingMatch();
                }
            }
        });
        mainStage.addActor(btnBack);

        //CLOCK
        final Label.LabelStyle clockLabelStyle = new Label.LabelStyle(wordGame.texManager.fontRoboto, new Color(0x593930ff));
        topClockLabel = new Label("00:00:00", clockLabelStyle);
        topClockLabel.setFontScale(1.15f * screenSizeFactor);
        topClockLabel.setAlignment(Align.center);
        topClockLabel.setSize(60f * screenSizeFactor, getScreenHeight() * .05f);
        topClockLabel.setPosition(getScreenWidth() * .783f, getScreenHeight() - bookBkg.getHeight() * .075f);
        // Hidden until onScreenInitialized fills it in and shows it.
        topClockLabel.setVisible(false);
        mainStage.addActor(topClockLabel);

        //Middle Scroll STAGE
        selectedWordScroll = new Image(wordGame.texManager.mainMenuLangScroll);
        selectedWordScroll.setSize(.45f * getScreenWidth(), .36f * getScreenWidth() * .35f);
        // The scroll starts just above the top edge, off screen; the show and hide animations
        // slide it between there and the top of the screen.
        selectedWordScroll.setPosition((getScreenWidth() - selectedWordScroll.getWidth()) / 2f, getScreenHeight() + 1f * screenSizeFactor);
        endStarStage.addActor(selectedWordScroll);

        final Label.LabelStyle selectedWordLabelStyle = new Label.LabelStyle(wordGame.texManager.fontHauraSmall, new Color(0x75544aff));
        topSelectedWordLabel = new Label(" ", selectedWordLabelStyle);
        topSelectedWordLabel.setFontScale(0.7f * screenSizeFactor);
        topSelectedWordLabel.setAlignment(Align.center);
        topSelectedWordLabel.setSize(selectedWordScroll.getWidth() * .9f, selectedWordScroll.getHeight() * .6f);
        // The label sits 10% up inside the scroll; the animations keep the same offset.
        topSelectedWordLabel.setPosition((getScreenWidth() - topSelectedWordLabel.getWidth()) / 2f, selectedWordScroll.getY() + selectedWordScroll.getHeight() * .1f);

        endStarStage.addActor(topSelectedWordLabel);

        bigStarImage = new Image(wordGame.texManager.commonStar);
        bigStarImage.setSize(300f * screenSizeFactor, 300f * screenSizeFactor);
        bigStarImage.setPosition((getScreenWidth() - bigStarImage.getWidth()) / 2f, (getScreenHeight() - bigStarImage.getHeight()) / 2f);
        bigStarImage.setVisible(false);
        // Fully transparent and hidden until animateTrophyMatchFinished fades it in.
        bigStarImage.setColor(1, 1, 1, 0);

        endStarStage.addActor(bigStarImage);
    }

    /**
     * Adds 15 seconds to the play time on each use, then, for each cell whose letter equals the
     * word's first character, checks every direction and shows a toast with the line and column of
     * each start found.
     */
    private void cheatModeShowClickedWord(String clickedCheatWord) {
        if (WordConfigDebug.is_DEBUG_CHEAT_MODE_ACTIVE()) {
            wordGame.currentMatch.totalSecondsPlayed += 15;
            Gdx.app.log(getClass().getName(), "cheatModeShowClickedWord: Word = " + clickedCheatWord);
            int numLines = wordGame.currentMatch.boardRawData.worldLetters.length;
            int numCols = wordGame.currentMatch.boardRawData.worldLetters[0].length;
            for (int line = 0; line < numLines; line++) {
                for (int col = 0; col < numCols; col++) {
                    final char c = worldLetters[line][col].charVal;
                    if (c == clickedCheatWord.charAt(0) && cheatModeCheckWordOnAllDirections(clickedCheatWord, line, col)) {
                        wordGame.showToast(clickedCheatWord + " @ Line[" + line + "] Col[" + col + "]");
                    }
                }
            }
        }
    }

    private boolean cheatModeCheckWordOnAllDirections(String searchingWord, int startLine, int startCol) {
        int dirX, dirY;
        int wordCharIndex;
        int charLine, charCol;
        boolean found = false;
        int numLines = wordGame.currentMatch.boardRawData.worldLetters.length;
        int numCols = wordGame.currentMatch.boardRawData.worldLetters[0].length;

        for (dirX = -1; dirX <= 1; dirX++) {
            for (dirY = -1; dirY <= 1; dirY++) {
                for (wordCharIndex = 0; wordCharIndex < searchingWord.length(); wordCharIndex++) {
                    charLine = startLine + dirY * wordCharIndex;
                    charCol = startCol + dirX * wordCharIndex;

                    if (charLine >= 0 && charLine < numLines) {
                        if (charCol >= 0 && charCol < numCols) {
                            if (wordGame.currentMatch.boardRawData.worldLetters[charLine][charCol] == searchingWord.charAt(wordCharIndex)) {
                                if (wordCharIndex >= searchingWord.length() - 1) {
                                    found = true;
                                    return found;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Current height of the banner panel, truncated to whole units.
     */
    @Override
    protected int getBannerHeight() {
        return (int)bottomBannerPanel.getHeight();
    }

    /**
     * Draw order is the HUD stage, then the grid and its bars, then the overlay stage, so the
     * scroll, star and fly-outs cover the letters.
     */
    @Override
    public void renderInner(float delta) {
        if (wordGame.currentMatch == null) {
            return;
        }//avoid crash.

        //CLEAR SCREEN
        Gdx.gl.glClearColor(BACKGROUND_COLOR_R, BACKGROUND_COLOR_G, BACKGROUND_COLOR_B, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mainStage.act(delta);
        mainStage.draw();

        // World updates and drawing happen after the HUD is drawn and before the overlay stage
        // acts.
        tickUpdates(delta);
        tickDraws(delta);

        endStarStage.act(delta);
        endStarStage.draw();

        // Cap the frame rate depending on the time since the last touch
        final float currentMaxFPS;
        // The frame cap drops with idle time: 36 fps within 400 ms of a touch, 24 fps up to 3500
        // ms, and 12 fps after that.
        final long timeSinceLastTouchMs = System.currentTimeMillis() - lastTouchMs;
        if (timeSinceLastTouchMs < 400) {
            currentMaxFPS = (24f * 1.5f);
        } else if (timeSinceLastTouchMs < 3500) {
            currentMaxFPS = 24f;
        } else {
            currentMaxFPS = 12f;
        }

        final float frameMs = (1000f / currentMaxFPS);
        try {
            // Sleeps for the rest of the frame budget after the last frame's time; at 24 fps (41.7
            // ms) after a 16 ms frame it sleeps 25 ms, and gaps under 3 ms are skipped.
            final int sleepMs = (int)(frameMs - (Gdx.graphics.getDeltaTime() * 1000f));
            if (sleepMs >= 3) {
                Thread.sleep(sleepMs);
            }
        } catch (Exception e) {
            //DO NOTHING is OK
        }

        // The logger is created on first use only when FPS logging is turned on.
        if (WordConfigDebug.is_LOGGING_FPS()) {
            if (fpsLogger == null) {
                fpsLogger = new FPSLogger();
            }
            fpsLogger.log();
        }
    }

    /**
     * Shows the clock with the current time and shows the first-time toast for the difficulty, if
     * one applies.
     */
    @Override
    public void onScreenInitialized() {
        updateClockLabel();
        if (!topClockLabel.isVisible()) {
            topClockLabel.setVisible(true);
        }
        notifyForFirstTimeInDiffLevelIfApplicable();
    }

    /**
     * The camera is updated first so this frame's projections are current. The banner check may
     * lay out the HUD again and refit the camera before the clock, label, analytics, word reflow
     * and autosave steps run.
     */
    private void tickUpdates(float delta) {
        this.cameraMatch.update();
        updateBannerPanelSizeIfNeeded();
        updateClockAndDrawIt(delta);
        updateSelectedWordLabel();
        updateMatchAnalyticsIfApplicable();
        updateTargetWordsPosition();
        saveMatchIfApplicable();
    }

    /**
     * Reflows the remaining labels with the same two-row rule as populateHud, once per removal;
     * the group width shrinks to the longer row, and an empty list leaves the width as it was.
     */
    private void updateTargetWordsPosition() {
        if (updateWordsPending) {
            float topLastColXPos = 10f * screenSizeFactor;
            float bottomLastColXPos = 10f * screenSizeFactor;
            float lineYPos;
            float colXPos;

            for (int i = 0; i < targetWordLabels.size(); i++) {

                if (topLastColXPos <= bottomLastColXPos) {
                    lineYPos = (scrollWordContainer.getHeight() / 2f) + ((scrollWordContainer.getHeight() / 2f - targetWordLabels.get(i).getHeight()) / 2f) - 7f * screenSizeFactor;
                    colXPos = topLastColXPos;
                    topLastColXPos += targetWordLabels.get(i).getWidth();
                } else {
                    lineYPos = ((scrollWordContainer.getHeight() / 2f) - targetWordLabels.get(i).getHeight()) / 2f + 7f * screenSizeFactor;
                    colXPos = bottomLastColXPos;
                    bottomLastColXPos += targetWordLabels.get(i).getWidth();
                }

                targetWordLabels.get(i).setPosition(colXPos, lineYPos);
                targetWordGroup.setWidth(Math.max(topLastColXPos, bottomLastColXPos));
            }
            // The group is set again as the pane's widget after its width changed.
            scrollWordContainer.setWidget(targetWordGroup);

            updateWordsPending = false;
        }
    }

    /**
     * While dragging, either updates the label with the word from the anchor to the current end
     * letter or, when there is no end letter, decides between committing and cancelling the drag.
     */
    private void updateSelectedWordLabel() {
        if (isDragging) {
            // Has no end letter: the drag counts as finished only if the touch is beyond the grid
            // sides, more than half a row beyond its top or bottom, or if the angle changed since
            // the last label update.
            if (lastSelectedLetter == null) {
                int numLines = wordGame.currentMatch.boardRawData.worldLetters.length;
                float lineHeight = worldHeight / numLines;
                if (lastTouchWorldX < worldLetters[0][0].getX()
                    || lastTouchWorldX > worldLetters[0][worldLetters[0].length - 1].getRight()
                    || lastTouchWorldY > worldLetters[0][0].getTop() + lineHeight / 2
                    || lastTouchWorldY < worldLetters[worldLetters.length - 1][0].getY() - lineHeight / 2
                    || (lastUsedAngle != selectionAngle && lastUsedAngle != -1)) {

                    // lastSelectedLetter is null on this path, so updateDragValidPositions does
                    // not call back into this method.
                    updateDragValidPositions();

                    // Will drag to last valid position and check for a valid word exists there
                    if (lastUsedAngle == selectionAngle && lastUsedAngle != -1) {
                        // The angle is unchanged, so the word already shown is committed;
                        // handleTouchUp clears isDragging first, so its own call to this method
                        // does nothing.
                        handleTouchUp();
                        lastUsedAngle = -1;
                    } else {
                        // The angle changed or no word was ever shown, so the drag is cancelled
                        // without saving anything.
                        isDragging = false;
                        topSelectedWordLabel.setText("");
                        lastUsedAngle = -1;
                        animateHideSelectedWordScroll();
                    }
                }
            } else {
                // The manager builds the string between the anchor letter and the end letter;
                // recording the angle lets a later exit from the grid tell whether the shown word
                // still matches the direction.
                String selectedWord = wordGame.intraMatchManager.getSelectedWord(worldLetters, lastTouchDownLetter, lastSelectedLetter,
                                                                                 lastDragValidStartPosition, lastDragEndPosition);
                lastUsedAngle = selectionAngle;

                topSelectedWordLabel.setText(selectedWord);
            }
        }
    }

    /**
     * Autosaves the header at most once every 5 seconds, and only when at least one word is found;
     * the timestamp moves only when a save happens.
     */
    private void saveMatchIfApplicable() {
        if (wordGame.currentMatch == null) {
            return;
        } //defend crash
        if (wordGame.currentMatch.finished) {
            return;
        }
        if (wordGame.currentMatch.isAnimatingMatchEnd) {
            return;
        }

        if (this.lastSaveMatchMs + 5000l <= System.currentTimeMillis()) {
            if (wordGame.currentMatch.matchWords.size() != 0) {
                this.lastSaveMatchMs = System.currentTimeMillis();
                wordGame.interMatchManager.saveCurrentMatchHeaderOnly(false);
            }
        }
    }

    /**
     * The projection is set from cameraMatch every frame so zoom and position changes take effect;
     * letters, found bars and the live bar are drawn in that order, so bars cover letters.
     */
    private void tickDraws(float deltaSec) {
        this.matchWorldBatch.setProjectionMatrix(this.cameraMatch.combined);

        this.matchWorldBatch.begin();
        drawWorldLetters();
        this.matchWorldBatch.end();

        drawFoundWordsShapes();
        drawSelectionShape();
    }

    /**
     * Recomputes the drag geometry every frame so the bar follows the latest touch, then draws the
     * live bar in world space.
     */
    private void drawSelectionShape() {
        if (isDragging && selectionColor != null) {
            updateDragValidPositions();

            // The bar starts half a cell before the start letter's centre and runs for the raw
            // touch distance.
            selectionAreaContainer.setSize(selectionDistance + colWidth / 2, colWidth * selectionHeightParam);
            selectionAreaContainer.setPosition(lastDragValidStartPosition.x - colWidth / 2, lastDragValidStartPosition.y - (colWidth / 2) * selectionHeightParam);
            // The origin is the start letter's centre in bar-local coordinates, so rotation pivots
            // around the anchor letter.
            selectionAreaContainer.setOrigin(colWidth / 2, (colWidth * selectionHeightParam) / 2);
            selectionAreaContainer.setTransform(true);
            // Adds whatever rotation brings it to 360 + selectionAngle; for example from 90 to 45
            // it rotates by 315, giving 405, the same direction as 45.
            selectionAreaContainer.rotateBy(360f - selectionAreaContainer.getRotation() + selectionAngle);

            matchWorldBatch.begin();
            selectionAreaContainer.draw(matchWorldBatch, 1);
            matchWorldBatch.end();
        }
    }

    /**
     * Turns the current touch into a snapped direction and length from the anchor letter's centre,
     * and computes the valid end and its distance when an end letter exists.
     */
    private void updateDragValidPositions() {
        if (lastTouchDownLetter != null) {
            float letterWidth = worldWidth / worldLetters[0].length;
            float letterHeight = worldHeight / worldLetters.length;

            // primAngle is the angle of one cell's diagonal. Square cells give 45 degrees, and
            // 1000 × 800 cells give about 38.66 degrees.
            Vector2 angleVector = (new Vector2(letterWidth, 0)).add(new Vector2(0, letterHeight));
            float primAngle = angleVector.angle();

            Vector2 startPosition = new Vector2(lastTouchDownLetter.getX() + lastTouchDownLetter.getWidth() / 2, lastTouchDownLetter.getY() + lastTouchDownLetter.getHeight() / 2);
            Vector2 touchPosition = new Vector2(lastTouchWorldX, lastTouchWorldY);

            // atan2 gives −180 to 180 degrees, shifted into 0 to 360.
            float touchAngle = (float)((Math.atan2(touchPosition.y - startPosition.y, touchPosition.x - startPosition.x)) * (180f / Math.PI));
            if (touchAngle < 0f) {
                touchAngle += 360f;
            }

            // Rounds to the nearest multiple of 45: 22.4 gives 0, 22.6 gives 45, and 350 gives
            // 360, which is not remapped and points the same way as 0.
            float finalAngle = Math.round(touchAngle / 45f) * 45;
            // Diagonals are replaced by the cell-diagonal angle in their quadrant, so with 38.66
            // the results are 38.66, 141.34, 218.66 and 321.34, and a bar passes through the
            // centres of non-square cells.
            if (finalAngle == 45) {
                finalAngle = primAngle;
            }
            if (finalAngle == 135) {
                finalAngle = 180f - primAngle;
            }
            if (finalAngle == 225) {
                finalAngle = 180f + primAngle;
            }
            if (finalAngle == 315) {
                finalAngle = 360f - primAngle;
            }
            selectionAngle = finalAngle;

            double angle = finalAngle * Math.PI / 180f;
            double wrappedAngle = finalAngle + 180f;

            if (wrappedAngle > 360f) {
                wrappedAngle -= 360f;
            }

            double oppositeAngleRad = Math.PI * wrappedAngle / 180f;

            // Plain Euclidean distance from the anchor centre to the touch.
            float dist = (float)Math.sqrt(Math.abs(touchPosition.x - startPosition.x) * Math.abs(touchPosition.x - startPosition.x) + Math.abs(touchPosition.y - startPosition.y) * Math.abs(touchPosition.y - startPosition.y));
            // 70% of half a cell diagonal; for 1000 × 800 cells this is 0.7 × 640.3 ≈ 448.2.
            float endLetterOverhang = (float)Math.sqrt((letterWidth / 2) * (letterWidth / 2) + (letterHeight / 2) * (letterHeight / 2)) * 0.7f;

            selectionDistance = dist;
            // The end keeps the touch distance but is rotated onto the snapped angle.
            lastDragEndPosition = new Vector2((float)(startPosition.x + Math.cos(angle) * dist), (float)(startPosition.y + Math.sin(angle) * dist));
            lastDragValidStartPosition = startPosition;

            if (lastSelectedLetter != null) {
                // The returned position is treated as a cell corner, and half a cell is added to
                // reach that letter's centre.
                final Vector2 validEndLetterPosition = wordGame.intraMatchManager.lastValidSelectedLetterPosition(worldLetters, lastTouchDownLetter, lastSelectedLetter, lastDragValidStartPosition, lastDragEndPosition);

                // The valid end is the end letter's centre pushed endLetterOverhang further along the angle,
                // so the committed bar covers that letter.
                lastDragValidEndPosition = new Vector2((float)(validEndLetterPosition.x + letterWidth / 2 + Math.cos(angle) * endLetterOverhang), (float)(validEndLetterPosition.y + letterHeight / 2 + Math.sin(angle) * endLetterOverhang));
                // The squared length is built first and square-rooted below.
                lastValidDistance =
                    Math.abs(lastDragValidEndPosition.x - lastDragValidStartPosition.x)
                    * Math.abs(lastDragValidEndPosition.x - lastDragValidStartPosition.x)
                    + Math.abs(lastDragValidEndPosition.y - lastDragValidStartPosition.y)
                    * Math.abs(lastDragValidEndPosition.y - lastDragValidStartPosition.y);

                lastValidDistance = (float)Math.sqrt(lastValidDistance);

                // Refreshes the label now that the end positions are current.
                updateSelectedWordLabel();
            }
        }
    }

    private void drawFoundWordsShapes() {
        matchWorldBatch.begin();
        for (Container<Image> selection : foundWordsSelectionContainer) {
            selection.draw(matchWorldBatch, 1);
        }
        matchWorldBatch.end();
    }

    /**
     * Loop bounds come from the raw board, which has the same shape as worldLetters built from it.
     */
    private void drawWorldLetters() {
        final int numLines = wordGame.currentMatch.boardRawData.worldLetters.length;
        final int numCols = wordGame.currentMatch.boardRawData.worldLetters[0].length;
        for (int line = 0; line < numLines; line++) {
            for (int col = 0; col < numCols; col++) {
                worldLetters[line][col].draw(matchWorldBatch, 1);
            }
        }
    }

    /**
     * Sends a screen view tagged with the board difficulty at most every three minutes; any
     * exception is logged and does not reach the frame loop.
     */
    private void updateMatchAnalyticsIfApplicable() {
        if (lastSentMatchAnalyticsMs + 180000L <= System.currentTimeMillis()) {
            lastSentMatchAnalyticsMs = System.currentTimeMillis();
            try {
                wordGame.runtimeManager.sendAnalyticsScreenView("Match_" + wordGame.currentMatch.boardRawData.diffType);
            } catch (Exception e) {
                WordErrorManager.logHandledException("MATCH_TRACK_EXCEPT", e);
            }
        }
    }

    /**
     * Advances play time by at most one second per frame, and only when a whole second has built
     * up; it is frozen during the end animation.
     */
    private void updateClockAndDrawIt(float delta) {
        if (wordGame.currentMatch == null) {
            return;
        }
        if (wordGame.currentMatch.isAnimatingMatchEnd) {
            return;
        }//no update on the final match sequence

        clockTimeAccumulatorSeconds += delta;
        // Negative time is clamped to 0, and a gap of 2 seconds or more is dropped whole, so a 2.5
        // s stall counts nothing.
        if (clockTimeAccumulatorSeconds < 0f) {
            clockTimeAccumulatorSeconds = 0f;
        }  //Precaution against strange situation that could turn that var into a negative
        if (clockTimeAccumulatorSeconds >= 2f) {
            clockTimeAccumulatorSeconds = 0f;
        }  //Precaution against strange situation that could turn that var into a very high number.
        // Example: frames of 0.6 s and 0.6 s reach 1.2, one second is added, and 0.2 carries over.
        if (clockTimeAccumulatorSeconds < 1f) {
            return;
        }

        // Time that passes while an ad is in the foreground is discarded, not counted.
        if (wordGame.runtimeManager.isAdRunningOnForeground()) {
            this.clockTimeAccumulatorSeconds = 0f;
        } else {
            this.clockTimeAccumulatorSeconds -= 1f;

            wordGame.currentMatch.totalSecondsPlayed++;
            updateClockLabel();
        }
    }

    private void updateClockLabel() {
        topClockLabel.setText(WordUtil.formatTime(wordGame.currentMatch.totalSecondsPlayed));
    }

    /**
     * Checks the banner at most once per second when ads are not removed, requests it once, and
     * lays out the HUD again when its visible height percentage changes.
     */
    private void updateBannerPanelSizeIfNeeded() {
        if (wordGame.adsManager.isAdsRemoved()) return;

        if (this.lastUpdateBannerPanelMs + 1000l <= System.currentTimeMillis()) {
            this.lastUpdateBannerPanelMs = System.currentTimeMillis();
        } else {
            return;
        }

        // Keeps the panel hidden during the first seconds of play.
        if (this.wordGame.currentMatch.totalSecondsPlayed <= 2.5f) {
            this.bottomBannerPanel.setVisible(false);
        }

        if (WordConfigDebug.is_FORCE_REMOVE_ADS()) {
            bottomBannerPanel.setVisible(false);
            return;
        }

        if (!hasTriedToShowBanner) {
            hasTriedToShowBanner = true;
            wordGame.adsManager.showBanner();
        }

        float bannerHeightPercent = wordGame.adsManager.getVisibleBannerHeightPercent();
        if (bannerHeightPercent != lastBannerHeightPercent) {
            lastBannerHeightPercent = bannerHeightPercent;
            // The panel shows only at 1% or more; its height is the screen height times the
            // percentage, e.g. 1920 × 8 / 100 = 153.6. Going below 1% hides the panel without a
            // new layout.
            bottomBannerPanel.setVisible(bannerHeightPercent >= 1f);
            if (bannerHeightPercent >= 1f) {
                bottomBannerPanel.setHeight(getScreenHeight() * bannerHeightPercent / 100f);
                updateMatchPosition();
            }
        }
    }

    /**
     * Moves the word strip onto the new banner top, resizes the book to the space left, and puts
     * the flag, back button and clock relative to the book.
     */
    private void updateMatchPosition() {
        scrollWordContainer.setY(bottomBannerPanel.getTop() + 1f * screenSizeFactor);
        bookBkg.setSize(getScreenWidth(), getScreenHeight() - scrollWordContainer.getTop());
        bookBkg.setPosition(0f, getScreenHeight() - bookBkg.getHeight());
        langImg.setPosition((getScreenWidth() - langImg.getWidth()) / 2f, getScreenHeight() - bookBkg.getHeight() * .11f);
        btnBack.setSize(bookBkg.getHeight() * .10f * 2.48f, bookBkg.getHeight() * .10f);
        btnBack.setPosition(0f, getScreenHeight() - btnBack.getHeight());
        topClockLabel.setPosition(getScreenWidth() * .785f, getScreenHeight() - bookBkg.getHeight() * .08f);

        // worldWidth and worldHeight are not recomputed, so the refitted zoom and position are
        // what adapt the grid to the new book.
        fixCameraPositionAndZoom();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    /**
     * Releases both stages and the batch this screen created.
     */
    @Override
    public void dispose() {
        mainStage.dispose();
        matchWorldBatch.dispose();
        endStarStage.dispose();
    }

    /**
     * Always returns true, so the back key is consumed. During the end animation nothing happens;
     * otherwise a visible dialog is closed first, and only when none is showing does the match
     * exit.
     */
    @Override
    public boolean onBackPressed() {
        if (!wordGame.currentMatch.isAnimatingMatchEnd) {
            if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
                currentShowingDialog.hide();
                currentShowingDialog.setVisible(false);
                currentShowingDialog.remove();
                currentShowingDialog = null;
            } else {
                exitOngoingMatch();
            }
        }
        return true;
    }

    @Override
    public boolean onMenuKeyPressed() {
        return true;
    }

    /**
     * Saves the header only if a word has been found and the end animation is not running, then
     * goes to board selection; if the save throws, the switch is skipped and the error is logged.
     */
    public void exitOngoingMatch() {
        try {
            if (!wordGame.currentMatch.isAnimatingMatchEnd) {
                if (wordGame.currentMatch.matchWords.size() > 0) {
                    wordGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
                }
            }

            wordGame.setCurrentScreen(WordScreenType.SELECT_BOARD);
        } catch (Exception e) {
            WordErrorManager.logHandledException("EXIT_ONGOING_MATCH_EXCEPT", e);
        }
    }

    @Override
    public void onIapPurchaseUpdated() {}

    /**
     * Raising isAnimatingMatchEnd blocks touches, the clock, autosaves and the back key. The star
     * fades in over 1 s and stays 1 s, then the flag is cleared and board selection is shown, 2 s
     * in all.
     */
    public void animateTrophyMatchFinished() {
        wordGame.currentMatch.isAnimatingMatchEnd = true;
        wordGame.currentMatch.matchEndAnimationBeginMs = System.currentTimeMillis();

        final float trophyFadeInDuration = 1f;
        final float endDelayDuration = 1f;
        bigStarImage.setColor(1, 1, 1, 0);
        bigStarImage.setVisible(true);
        wordGame.soundManager.playWinGameSound();

        bigStarImage.addAction(Actions.sequence(
                                   Actions.fadeIn(trophyFadeInDuration),
                                   Actions.delay(endDelayDuration),
                                   Actions.run(new Runnable() {
            @Override
            public void run() {
                wordGame.currentMatch.isAnimatingMatchEnd = false;
                wordGame.setCurrentScreen(WordScreenType.SELECT_BOARD);
            }
        })
                               ));
    }

    /**
     * Records each touch; TOUCH_DOWN and TOUCH_UP also fill their own snapshots, and the down
     * letter becomes the selection anchor.
     */
    public void updateLastTouch(float worldX, float worldY, float hudX, float hudY, WordTouchType touchType) {
        if (wordGame.currentMatch == null) {
            return;
        }

        this.lastTouchMs = System.currentTimeMillis();
        lastTouchWorldX = worldX;
        lastTouchWorldY = worldY;
        this.lastTouchHudX = hudX;
        this.lastTouchHudY = hudY;
        lastTouchLetter = wordGame.intraMatchManager.getLetterByPosition(worldX, worldY, worldLetters);

        if (touchType == WordTouchType.TOUCH_DOWN) {
            this.lastTouchDownMs = System.currentTimeMillis();
            lastTouchDownWorldX = worldX;
            lastTouchDownWorldY = worldY;
            this.lastTouchDownHudX = hudX;
            this.lastTouchDownHudY = hudY;
            lastTouchDownLetter = lastTouchLetter;
        }

        if (touchType == WordTouchType.TOUCH_UP) {
            this.lastTouchUpMs = System.currentTimeMillis();
            lastTouchUpWorldX = worldX;
            lastTouchUpWorldY = worldY;
            this.lastTouchUpHudX = hudX;
            this.lastTouchUpHudY = hudY;
            lastTouchUpLetter = lastTouchLetter;
        }

        // The end letter comes from the end point last computed by updateDragValidPositions, not
        // from this touch; it stays unchanged after handleTouchUp clears that point.
        if (lastDragEndPosition != null) {
            lastSelectedLetter = wordGame.intraMatchManager.getLetterByPosition(lastDragEndPosition.x, lastDragEndPosition.y, worldLetters);
        }
    }

    /**
     * Only one dialog at a time: a request while one is visible is ignored.
     */
    public void showDialog(WordDefaultDialog dialogToShow) {
        if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
            return; //already showing a dialog
        }
        currentShowingDialog = dialogToShow;
        currentShowingDialog.show(mainStage);
    }

    public boolean hasModalPanelOpen() {
        return false;
    }

    /**
     * Starts a drag only when the match is active, no ad is in the foreground, the touch-down lies
     * strictly inside the book's vertical band in HUD coordinates, and a letter is under it.
     * Returns false in every case.
     */
    public boolean handleTouchDown() {
        if (wordGame.currentMatch == null || wordGame.currentMatch.isAnimatingMatchEnd || wordGame.runtimeManager.isAdRunningOnForeground()) {
            return false;
        }

        if (lastTouchDownHudY <= bookBkg.getY() || lastTouchDownHudY >= bookBkg.getTop()) {
            return false;
        }

        if (lastTouchDownLetter == null) {
            return false;
        }

        isDragging = true;
        // Each accepted drag takes the next colour in the cycle and gets a fresh bar container
        // with that tint.
        selectionColor = getNextColor();

        final Image selectionAreaImg = new Image(new NinePatchDrawable(wordGame.texManager.matchSelectAreaNine));
        selectionAreaImg.setColor(selectionColor);
        selectionAreaContainer = new Container<>(selectionAreaImg);
        selectionAreaContainer.fill();

        animateShowSelectedWordScroll();

        return false;
    }

    /**
     * Slides the scroll down over 0.3 s so its top meets the top of the screen, keeping the label
     * 10% up inside it.
     */
    private void animateShowSelectedWordScroll() {
        if (wordGame.currentMatch == null || wordGame.currentMatch.isAnimatingMatchEnd) {
            return; //no animation on the final match sequence
        }
        selectedWordScroll.addAction(Actions.moveTo(selectedWordScroll.getX(), getScreenHeight() - selectedWordScroll.getHeight(), 0.3f));
        topSelectedWordLabel.addAction(Actions.moveTo(topSelectedWordLabel.getX(), getScreenHeight() - selectedWordScroll.getHeight() + selectedWordScroll.getHeight() * 0.1f, 0.3f));
    }

    /**
     * Slides both back to just above the top edge over 0.3 s.
     */
    private void animateHideSelectedWordScroll() {
        selectedWordScroll.addAction(Actions.moveTo(selectedWordScroll.getX(), getScreenHeight() + 1f * screenSizeFactor, 0.3f));
        topSelectedWordLabel.addAction(Actions.moveTo(topSelectedWordLabel.getX(), getScreenHeight() + 1f * screenSizeFactor + selectedWordScroll.getHeight() * 0.1f, 0.3f));
    }

    /**
     * Returns the colour at the current ordinal and advances it with wrap-around; with five
     * colours and ordinal 4 it returns colour 4 and resets to 0.
     */
    private Color getNextColor() {
        Color nextColor = WordSelectionColorType.values()[nextColorOrdinal].colorLibgdx;
        nextColorOrdinal++;
        if (nextColorOrdinal > WordSelectionColorType.values().length - 1) {
            nextColorOrdinal = 0;
        }
        return nextColor;
    }

    /**
     * Commits the drag with the text last shown on the label; after the guard it always returns
     * true.
     */
    public boolean handleTouchUp() {
        if (wordGame.currentMatch == null || wordGame.currentMatch.isAnimatingMatchEnd) {
            return false;
        }

        // isDragging is cleared first, so the label is not rebuilt here and the word checked is
        // the one the player saw.
        isDragging = false;
        updateSelectedWordLabel();
        final String selectedString = topSelectedWordLabel.getText().toString();
        animateHideSelectedWordScroll();
        // Must run before selectionColor is cleared, because animateFoundWord reads it on a hit.
        saveFoundStringIfNeeded(selectedString, lastDragValidStartPosition, lastValidDistance, selectionAngle, selectionColor);
        topSelectedWordLabel.setText(" ");
        lastDragEndPosition = null;
        lastSelectedLetter = null;
        selectionColor = null;
        lastUsedAngle = -1f;

        return true;
    }

    /**
     * Compares the selection with each unfound target in world-string form, records at most one
     * hit, and then checks for victory on every touch-up, hit or not.
     */
    private void saveFoundStringIfNeeded(final String selectedString, Vector2 startPosition, float selectedDist, float selectedAngle, Color color) {
        for (int i = 0; i < wordGame.currentMatch.boardRawData.targetWords.size(); i++) {
            if (!wordGame.intraMatchManager.isFoundWord(wordGame.currentMatch.boardRawData.targetWords.get(i))) {

                final String formattedWord = WordUtil.formatToWorldString(wordGame.currentMatch.boardRawData.targetWords.get(i).wordString);

                if (formattedWord.equals(selectedString)) {
                    removeWordTargetLabel(formattedWord);

                    // Start, distance and angle are stored truncated to int; an angle of 38.66 is
                    // saved as 38.
                    wordGame.currentMatch.matchWords.add(new WordBoardDynamicWordRawData(wordGame.currentMatch.boardRawData.boardNum, wordGame.selectedDiffType,
                                                         wordGame.selectedLangType, wordGame.currentMatch.boardRawData.targetWords.get(i).wordId,
                                                         (int)startPosition.x, (int)startPosition.y, (int)selectedDist, (int)selectedAngle));

                    foundWordsSelectionContainer.add(createNewSelectionAreaContainer(startPosition.x, startPosition.y, selectedDist, selectedAngle, color));

                    wordGame.soundManager.playFindWordSound();

                    saveAllMatch();
                    // Only one word is recorded per selection.
                    break;
                }
            }
        }

        // The match ends in victory once the number of found words equals the number of targets.
        if (wordGame.currentMatch.matchWords.size() == wordGame.currentMatch.boardRawData.targetWords.size()) {
            wordGame.intraMatchManager.finishCurrentMatchVictory();
        }
    }

    /**
     * Builds a committed bar with the same geometry as the live one: it starts half a cell before
     * (x, y), runs selectedDist long, and is rotated about the start letter's centre.
     */
    private Container<Image> createNewSelectionAreaContainer(float x, float y, float selectedDist, float selectedAngle, Color color) {
        final Image selectionAreaImg = new Image(new NinePatchDrawable(wordGame.texManager.matchSelectAreaNine));
        selectionAreaImg.setColor(color);
        final Container<Image> selectionContainer = new Container<>(selectionAreaImg);
        selectionContainer.fill();
        selectionContainer.setSize(colWidth / 2 + selectedDist, colWidth * selectionHeightParam);
        selectionContainer.setPosition(x - colWidth / 2, y - (colWidth / 2) * selectionHeightParam);
        selectionContainer.setOrigin(colWidth / 2, (colWidth * selectionHeightParam) / 2);
        selectionContainer.setTransform(true);
        selectionContainer.rotateBy(360f - selectionContainer.getRotation() + selectedAngle);

        return selectionContainer;
    }

    /**
     * Finds the first label whose text, formatted the same way as the target, equals the word; it
     * is removed from the list and the group, flies out, and the list is reflowed on the next
     * tick. Without a match nothing changes.
     */
    private void removeWordTargetLabel(final String wordString) {
        Label removeLabel = null;
        for (final Label wordLbl : targetWordLabels) {
            if (WordUtil.formatToWorldString(wordLbl.getText().toString()).equals(wordString)) {
                removeLabel = wordLbl;
                break;
            }
        }

        if (removeLabel != null) {
            targetWordLabels.remove(removeLabel);
            targetWordGroup.removeActor(removeLabel);
            animateFoundWord(removeLabel);
            updateWordsPending = true;
        }
    }

    /**
     * Copies the found label in the selection colour at full alpha, starting at the touch-up point
     * in HUD coordinates.
     */
    private void animateFoundWord(Label removeLabel) {
        final Label.LabelStyle foundWordLabelStyle = new Label.LabelStyle(wordGame.texManager.fontHauraSmall, new Color(selectionColor.r, selectionColor.g, selectionColor.b, 1f));
        final Label animFoundWord = new Label(removeLabel.getText(), foundWordLabelStyle);
        animFoundWord.setFontScale(screenSizeFactor * 1f);
        animFoundWord.setPosition(lastTouchUpHudX, lastTouchUpHudY);
        fontLayout.setText(animFoundWord.getStyle().font, animFoundWord.getText());

        // Clamps the copy to fit within the right edge with a 5-unit margin.
        if (animFoundWord.getX() + fontLayout.width * animFoundWord.getFontScaleX() > getScreenWidth()) {
            animFoundWord.setX(getScreenWidth() - fontLayout.width * animFoundWord.getFontScaleX() - 5f * screenSizeFactor);
        }

        // Keeps the copy 8 units above the word strip.
        if (animFoundWord.getY() <= scrollWordContainer.getTop()) {
            animFoundWord.setY(scrollWordContainer.getTop() + 8f * screenSizeFactor);
        }

        // Keeps the copy below the top 18% of the book, with 15 units of allowance.
        if (animFoundWord.getY() + fontLayout.height * animFoundWord.getFontScaleY() >= bookBkg.getTop() - bookBkg.getHeight() * .18f) {
            animFoundWord.setY(bookBkg.getTop() - bookBkg.getHeight() * .18f - fontLayout.height * animFoundWord.getFontScaleY() + 15f * screenSizeFactor);
        }

        endStarStage.addActor(animFoundWord);

        // The copy rises 30 units while fading to transparent over 1 s, and is then hidden.
        animFoundWord.addAction(Actions.sequence(
                                    Actions.parallel(
                                        Actions.moveTo(animFoundWord.getX(), animFoundWord.getY() + 30f * screenSizeFactor, 1f),
                                        Actions.alpha(0f, 1f))
                                    ,
                                    Actions.visible(false)
                                ));
    }

    /**
     * Drags on the grid are never consumed here; the selection is updated through updateLastTouch
     * and the per-frame geometry instead.
     */
    public boolean handleTouchDraggedOnGrid() {
        return false;
    }

    /**
     * Saves the header with the true flag, then the found words.
     */
    public void saveAllMatch() {
        wordGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
        wordGame.interMatchManager.saveCurrentMatchWordsOnly();
    }

    /**
     * Shows the first-time toast for medium, hard or insane only once, then records it in
     * preferences; easy never shows one.
     */
    private void notifyForFirstTimeInDiffLevelIfApplicable() {
        switch (wordGame.selectedDiffType) {
        case MEDIUM:
            if (!wordGame.prefsManager.hasEverPlayedMedium()) {
                showToast(wordGame.translationManager.getFirstTimeMediumToastText());
                wordGame.prefsManager.setAlreadyPlayedMedium();
            }
            break;
        case HARD:
            if (!wordGame.prefsManager.hasEverPlayedHard()) {
                showToast(wordGame.translationManager.getFirstTimeHardToastText());
                wordGame.prefsManager.setAlreadyPlayedHard();
            }
            break;
        case INSANE:
            if (!wordGame.prefsManager.hasEverPlayedInsane()) {
                showToast(wordGame.translationManager.getFirstTimeInsaneToastText());
                wordGame.prefsManager.setAlreadyPlayedInsane();
            }
            break;
        case EASY:
        default:
            break;
        }
    }
}
