/*
 * Builds the main menu: background, logo, a remove-ads purchase button, a large figure image with
 * a language scroll between previous and next arrows, and difficulty buttons that open board
 * selection for the chosen difficulty and language. Choosing a different language saves it and
 * reloads this screen, so the difficulty buttons are rebuilt with that language's textures. Each
 * frame, renderInner() runs two throttled tasks before acting and drawing the stage: a purchase
 * refresh every 5 s and a recheck of the remove-ads button every 10 s. Back closes an open dialog,
 * or otherwise exits the app.
 */
package com.selvavex.braingame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordIapPurchasableItemType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.model.type.WordTranslatableTextureType;
import com.selvavex.braingame.screen.dialog.WordDefaultDialog;

public class WordScreenMainMenu extends WordBaseScreen {

    private Button btnEasy, btnMedium, btnHard, btnInsane;
    private Button btnPrevLang, btnNextLang, btnRemoveAds;
    private Image backgroundImage, logoImg, selectLanguageScroll, oldManImg;
    private Label selectLanguageLabel;
    /**
     * Throttle timestamps for the tasks that run each frame. Because they start at 0, the first
     * frame runs both tasks right away, and the first remove-ads click always passes.
     */
    private long lastRemoveAdsCheckMs = 0, lastRemoveAdsPurchaseStartedMs = 0, lastRefreshPurchasesMs;

    public WordScreenMainMenu(WordGame wordGame) {
        super(wordGame, WordScreenType.MAIN_MENU);
    }

    @Override
    public void showInner() {
        wordGame.texManager.loadMainMenuTextures();
        wordGame.texManager.loadCommonLangTextures(wordGame.runtimeManager.getDeviceLanguage());
        wordGame.adsManager.hideBanner();

        // The back-key handler is added first, so it sees key events before the stage does.
        final InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(wordGame.backKeyHandler);
        multiplexer.addProcessor(mainStage);
        Gdx.input.setInputProcessor(multiplexer);

        // Read once and used for the difficulty textures; that is why a language change reloads
        // the screen instead of updating the buttons in place.
        final WordLanguageType lastSelectedLang = wordGame.prefsManager.getLastSelectedLanguage();

        backgroundImage = new Image(wordGame.texManager.commonBkg);
        backgroundImage.setSize(getScreenWidth(), getScreenHeight());
        mainStage.addActor(backgroundImage);

        logoImg = new Image(wordGame.texManager.commonLogo);
        // Half the screen width with a 0.58 aspect, placed 6% of the height below the top. On
        // 480x800 it is 240x139.2 at y = 800 - 139.2 - 48 = 612.8.
        logoImg.setSize(getScreenWidth() * 0.5f, getScreenWidth() * 0.5f * 0.58f);
        logoImg.setPosition((getScreenWidth() - logoImg.getWidth()) / 2f, getScreenHeight() - logoImg.getHeight() - 0.06f * getScreenHeight());
        mainStage.addActor(logoImg);

        btnRemoveAds = new Button(new Image(wordGame.texManager.mainMenuBtnRemoveAds.get(0)).getDrawable(), new Image(wordGame.texManager.mainMenuBtnRemoveAds.get(1)).getDrawable());
        // Takes 60% of the strip right of the logo and is centred in it, with 5% of its height
        // above the top edge. On 480 wide: the strip is 120, so the button is 72 x 120.96 at x =
        // 360 + 24 = 384.
        btnRemoveAds.setWidth(0.6f * (getScreenWidth() - logoImg.getRight()));
        btnRemoveAds.setHeight(btnRemoveAds.getWidth() * 1.68f);
        btnRemoveAds.setPosition(logoImg.getRight() + (getScreenWidth() - logoImg.getRight() - btnRemoveAds.getWidth()) / 2f,
                getScreenHeight() - btnRemoveAds.getHeight() * 0.95f);
        btnRemoveAds.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playButtonSound();
                // Clicks within 1000 ms of the last purchase start are ignored, which keeps double
                // taps from starting two purchases.
                if (lastRemoveAdsPurchaseStartedMs + 1000 <= System.currentTimeMillis()) {
                    lastRemoveAdsPurchaseStartedMs = System.currentTimeMillis();
                    wordGame.runtimeManager.getIapRuntime().buyPurchasableItem(WordIapPurchasableItemType.word_remove_ads_v1);
                }
            }
        });
        // Only a starting value: the first frame's updateRemoveAdsIfApplicable() also requires IAP
        // support and overrides it.
        btnRemoveAds.setVisible(!wordGame.adsManager.isAdsRemoved());
        mainStage.addActor(btnRemoveAds);

        oldManImg = new Image(wordGame.texManager.mainMenuOldMan);
        oldManImg.setSize(getScreenWidth() * 0.9f, getScreenWidth() * 0.9f * 1.05f);
        oldManImg.setPosition(0, 0);
        mainStage.addActor(oldManImg);

        selectLanguageScroll = new Image(wordGame.texManager.mainMenuLangScroll);
        // The scroll is 22% of the figure's height with a 2.27 aspect. On 480 wide the figure is
        // 432 x 453.6, so the scroll is about 226.5 x 99.8 at y = 22.68.
        selectLanguageScroll.setSize(oldManImg.getHeight() * 0.22f * 2.27f, oldManImg.getHeight() * 0.22f);
        selectLanguageScroll.setPosition((getScreenWidth() - selectLanguageScroll.getWidth()) / 2f, oldManImg.getHeight() * 0.05f);
        mainStage.addActor(selectLanguageScroll);

        btnPrevLang = new Button(new Image(wordGame.texManager.commonBtnPrevPage.get(0)).getDrawable(), new Image(wordGame.texManager.commonBtnPrevPage.get(1)).getDrawable());
        btnPrevLang.setSize(selectLanguageScroll.getHeight() * 0.8f, selectLanguageScroll.getHeight() * 0.8f);
        btnPrevLang.setPosition(selectLanguageScroll.getX() - btnPrevLang.getWidth() - 5f * screenSizeFactor, selectLanguageScroll.getY());
        btnPrevLang.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playSelectLangSound();
                // true selects the previous language; the next-arrow listener passes false.
                updateSelectedLanguage(getNextLang(wordGame.selectedLangType, true));
            }
        });
        mainStage.addActor(btnPrevLang);

        btnNextLang = new Button(new Image(wordGame.texManager.commonBtnNextPage.get(0)).getDrawable(), new Image(wordGame.texManager.commonBtnNextPage.get(1)).getDrawable());
        btnNextLang.setSize(btnPrevLang.getWidth(), btnPrevLang.getHeight());
        btnNextLang.setPosition(selectLanguageScroll.getRight() + 5f * screenSizeFactor, btnPrevLang.getY());
        btnNextLang.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playSelectLangSound();
                updateSelectedLanguage(getNextLang(wordGame.selectedLangType, false));
            }
        });
        mainStage.addActor(btnNextLang);

        Label.LabelStyle selectLanguageLabelStyle = new Label.LabelStyle(wordGame.texManager.fontModeschriftBig, new Color(0x4F2F27FF));
        selectLanguageLabel = new Label(" ", selectLanguageLabelStyle);
        selectLanguageLabel.setFontScale(1f * screenSizeFactor);
        // The label spans the gap between the arrows, is centred on them vertically, and is nudged
        // up by 5% of the scroll height.
        selectLanguageLabel.setWidth(btnNextLang.getX() - btnPrevLang.getRight());
        selectLanguageLabel.setPosition(btnPrevLang.getRight(), btnPrevLang.getY() + (btnNextLang.getHeight() - selectLanguageLabel.getHeight()) / 2f + selectLanguageScroll.getHeight() * 0.05f);
        selectLanguageLabel.setAlignment(Align.center);
        mainStage.addActor(selectLanguageLabel);

        // This must run after selectLanguageLabel exists, since it sets the label's text. The
        // stored language equals the saved preference, so this call does not reload the screen.
        updateSelectedLanguage(lastSelectedLang);

        // Index 0 is the up texture and index 1 the pressed texture, matching Button(up, down).
        btnEasy = new Button(new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.EASY, 0)).getDrawable(),
                new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.EASY, 1)).getDrawable());

        btnMedium = new Button(new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.MEDIUM, 0)).getDrawable(),
                new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.MEDIUM, 1)).getDrawable());

        btnHard = new Button(new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.HARD, 0)).getDrawable(),
                new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.HARD, 1)).getDrawable());

        btnInsane = new Button(new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.INSANE, 0)).getDrawable(),
                new Image(wordGame.texManager.getLanguageTexture(lastSelectedLang, WordTranslatableTextureType.INSANE, 1)).getDrawable());

        updateButtonsSizeAndPosition();

        btnEasy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playButtonSound();
                wordGame.selectedDiffType = WordDifficultyType.EASY;
                // Restores the page last viewed for this difficulty and language pair before
                // switching to board selection.
                wordGame.selectedBoardPageNumber = wordGame.prefsManager.getSelectionPageNumber(wordGame.selectedDiffType, wordGame.selectedLangType);
                wordGame.setCurrentScreen(WordScreenType.SELECT_BOARD);
            }
        });
        mainStage.addActor(btnEasy);

        btnMedium.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playButtonSound();
                wordGame.selectedDiffType = WordDifficultyType.MEDIUM;
                wordGame.selectedBoardPageNumber = wordGame.prefsManager.getSelectionPageNumber(wordGame.selectedDiffType, wordGame.selectedLangType);
                wordGame.setCurrentScreen(WordScreenType.SELECT_BOARD);
            }
        });
        mainStage.addActor(btnMedium);

        btnHard.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playButtonSound();
                wordGame.selectedDiffType = WordDifficultyType.HARD;
                wordGame.selectedBoardPageNumber = wordGame.prefsManager.getSelectionPageNumber(wordGame.selectedDiffType, wordGame.selectedLangType);
                wordGame.setCurrentScreen(WordScreenType.SELECT_BOARD);
            }
        });
        mainStage.addActor(btnHard);

        btnInsane.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wordGame.soundManager.playButtonSound();
                wordGame.selectedDiffType = WordDifficultyType.INSANE;
                wordGame.selectedBoardPageNumber = wordGame.prefsManager.getSelectionPageNumber(wordGame.selectedDiffType, wordGame.selectedLangType);
                wordGame.setCurrentScreen(WordScreenType.SELECT_BOARD);
            }
        });

        // On non-tablets Insane is hidden and stacked on Hard; it is still added to the stage, so
        // only its visibility keeps it out of sight.
        if (!wordGame.runtimeManager.isTablet()) {
            btnInsane.setVisible(false);
            btnInsane.setPosition(btnHard.getX(), btnHard.getY());
        }
        mainStage.addActor(btnInsane);
        mainStage.setDebugAll(false);
    }

    /**
     * Places the buttons in the band between 66% of the figure's height and the logo's bottom.
     * They start at 37% of the width with a 0.42 aspect and shrink so their height stays at most
     * 40% of the band. On 480x800 the band is 612.8 - 299.4 = 313.4 and the buttons are 177.6 x
     * 74.6 (no shrink). Easy sits at x ≈ 47.5, y ≈ 463.5 and Medium at x ≈ 254.9. The lower row is
     * at y ≈ 374.0, a gap of 0.2 of the height around the band's middle.
     */
    private void updateButtonsSizeAndPosition() {
        float oldManUtilArea = 0.66f * oldManImg.getHeight();
        float btnHeightArea = logoImg.getY() - oldManUtilArea;
        float btnWidth = 0.37f * getScreenWidth();
        float btnHeight = btnWidth * 0.42f;
        if (btnHeight > btnHeightArea * 0.4f) {
            btnHeight = 0.4f * btnHeightArea;
            btnWidth = btnHeight / 0.42f;
        }

        btnEasy.setSize(btnWidth, btnHeight);
        btnEasy.setPosition(getScreenWidth() / 2f - btnEasy.getWidth() - 0.2f * btnHeight,
                btnHeightArea / 2f + oldManUtilArea + 0.1f * btnHeight);

        btnMedium.setSize(btnWidth, btnHeight);
        btnMedium.setPosition(getScreenWidth() / 2f + 0.2f * btnHeight, btnEasy.getY());

        if (wordGame.runtimeManager.isTablet()) {
            btnHard.setSize(btnWidth, btnHeight);
            btnHard.setPosition(btnEasy.getX(), btnHeightArea / 2f + oldManUtilArea - 0.1f * btnHeight - btnHard.getHeight());

            btnInsane.setSize(btnWidth, btnHeight);
            btnInsane.setPosition(btnMedium.getX(), btnHard.getY());
        } else {
            btnHard.setSize(btnWidth, btnHeight);
            btnHard.setPosition((getScreenWidth() - btnHard.getWidth()) / 2f, btnHeightArea / 2f + oldManUtilArea - 0.1f * btnHeight - btnHard.getHeight());
            btnInsane.setVisible(false);
        }
    }

    protected void updateSelectedLanguage(WordLanguageType langType) {
        wordGame.selectedLangType = langType;
        selectLanguageLabel.setText(langType.languageName);

        // Saves and reloads only when the language really changed, so the call made while building
        // the screen does not loop.
        if (wordGame.prefsManager.getLastSelectedLanguage() != langType) {
            wordGame.prefsManager.setLastSelectedLanguage(langType);
            wordGame.setCurrentScreen(WordScreenType.MAIN_MENU);
        }
    }

    protected WordLanguageType getNextLang(WordLanguageType currentLang, boolean prevLang) {
        return WordLanguageType.getNextValidLang(currentLang, prevLang);
    }

    @Override
    public void sendAnalyticsScreen() {
        // Failures are logged rather than thrown, so show(), which calls this last, finishes
        // normally.
        try {
            wordGame.runtimeManager.sendAnalyticsScreenView("MainMenu");
        } catch (Exception exception) {
            WordErrorManager.logHandledException("MAINMENU_TRACK_EXCEPT", exception);
        }
    }

    @Override
    public void onScreenInitialized() {
    }

    @Override
    public void renderInner(float delta) {
        // Order per frame: refresh purchases, clear to black, update the remove-ads button, then
        // act and draw the stage.
        processPurchasesIfNeeded();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        updateRemoveAdsIfApplicable();

        mainStage.act(delta);
        mainStage.draw();
    }

    private void processPurchasesIfNeeded() {
        // Runs at most once every 5000 ms.
        if (lastRefreshPurchasesMs + 5000 <= System.currentTimeMillis()) {
            lastRefreshPurchasesMs = System.currentTimeMillis();
            wordGame.runtimeManager.getIapRuntime().onPointThatCanRefreshPurchases();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centres the camera, so stage coordinates keep their origin at the
        // bottom-left.
        mainStage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        mainStage.dispose();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in both branches, reporting the key as handled.
        if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
            currentShowingDialog.hide();
            currentShowingDialog.setVisible(false);
            currentShowingDialog.remove();
            currentShowingDialog = null;
        } else {
            Gdx.app.exit();
        }
        return true;
    }

    @Override
    public void onIapPurchaseUpdated() {
    }

    /**
     * Starts the same purchase as the remove-ads button, but without its 1000 ms guard, and logs
     * any exception instead of throwing it.
     */
    public void handleClickedRemoveAds() {
        try {
            wordGame.runtimeManager.getIapRuntime().buyPurchasableItem(WordIapPurchasableItemType.word_remove_ads_v1);
        } catch (Exception exception) {
            WordErrorManager.logHandledException("CLICKED_REMOVE_ADS_EXCEPT", exception);
        }
    }

    public void showDialog(WordDefaultDialog dialogToShow) {
        // A visible dialog blocks the new one, while a stored dialog that is hidden gets replaced.
        // The dimming image is not shown here.
        if (this.currentShowingDialog == null || !this.currentShowingDialog.isVisible()) {
            this.currentShowingDialog = dialogToShow;
            this.currentShowingDialog.show(mainStage);
        }
    }

    private void updateRemoveAdsIfApplicable() {
        // Every 10 s the button is shown only when ads are not yet removed and the runtime reports
        // IAP support; otherwise it is hidden.
        if (lastRemoveAdsCheckMs + 10000 <= System.currentTimeMillis()) {
            lastRemoveAdsCheckMs = System.currentTimeMillis();
            final boolean isAdsRemoved = wordGame.adsManager.isAdsRemoved();
            final boolean isRemoveAdsImplemented = wordGame.runtimeManager.hasIapImplemented();
            if (!isAdsRemoved && isRemoveAdsImplemented) {
                btnRemoveAds.setVisible(true);
            } else {
                btnRemoveAds.setVisible(false);
            }
        }
    }
}
