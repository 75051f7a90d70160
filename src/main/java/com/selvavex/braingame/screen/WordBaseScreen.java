/*
 * Provides the common lifecycle for the game's scene2d screens. show() computes a scale factor,
 * lets the subclass build its actors through showInner(), then adds a hidden full-screen dimming
 * image on top and replays any recent toast. render() hands drawing to renderInner() and fires
 * onScreenInitialized() once, after the first frame. Toast text and time live in static fields, so
 * a toast shown just before a screen switch reappears on the next screen. The open dialog is
 * tracked in currentShowingDialog and closed together with the dimming image.
 */
package com.selvavex.braingame.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.screen.dialog.WordDefaultDialog;

public abstract class WordBaseScreen implements Screen {
    /**
     * Scale relative to a 480x800 reference layout; it stays 1.0 until show() runs, so anything
     * sized earlier is unscaled.
     */
    public float screenSizeFactor = 1.0f;
    public Image darkBkg;
    public WordDefaultDialog currentShowingDialog = null;
    protected final WordGame wordGame;
    public final WordScreenType screenType;
    public final Stage mainStage;
    private boolean isScreenInitialized = false;

    private Table toastContainer;
    private Label toastLabel;
    private static long lastShownToastMs;
    private static String lastShownToastText;

    public WordBaseScreen(WordGame wordGame, WordScreenType screenType) {
        this.wordGame = wordGame;
        this.screenType = screenType;
        mainStage = new Stage(new ScreenViewport());
        mainStage.setDebugAll(false);
    }

    @Override
    public final void show() {
        // Picks the tighter axis, e.g. a 1080x1600 stage gives min(1600/800, 1080/480) = min(2,
        // 2.25) = 2.
        screenSizeFactor = Math.min(getScreenHeight() / 800f, getScreenWidth() / 480f);
        showInner();
        // Created after showInner(), so it is added after the subclass actors and draws above
        // them. It is oversized by 4 scaled units on every side so no edge shows.
        darkBkg = new Image(wordGame.texManager.commonDarkBkg);
        darkBkg.setSize(getScreenWidth() + screenSizeFactor * 8f, getScreenHeight() + screenSizeFactor * 8f);
        darkBkg.setPosition(screenSizeFactor * -4f, screenSizeFactor * -4f);
        darkBkg.setColor(darkBkg.getColor().r, darkBkg.getColor().g, darkBkg.getColor().b, 0.85f);
        darkBkg.setVisible(false);
        mainStage.addActor(darkBkg);
        mainStage.setDebugAll(false);

        // The toast fields are static and shared by all screens; a non-empty text stamped within
        // the last 2000 ms is shown again here, keeping its first stamp.
        if (lastShownToastMs + 2000 > System.currentTimeMillis() && lastShownToastText != null && lastShownToastText.length() > 0) {
            final long shownToastMs = lastShownToastMs;
            showToast(lastShownToastText);
            // Without restoring the stamp, each screen switch would renew the 2000 ms window and
            // the toast could keep coming back.
            lastShownToastMs = shownToastMs;
        }

        sendAnalyticsScreen();
    }

    @Override
    public final void render(float delta) {
        renderInner(delta);

        // The flag is set before the hook runs, so onScreenInitialized() fires exactly once, after
        // the first renderInner() call.
        if (!isScreenInitialized) {
            isScreenInitialized = true;
            onScreenInitialized();
        }
    }

    public boolean onMenuKeyPressed() {
        return false;
    }

    /**
     * Stamps the static time and text, then slides the container in: wait 0.5 s, move to x = 0 in
     * 0.35 s, hold 4 s, then slide back off to the left.
     */
    public void showToast(String toastText) {
        lastShownToastMs = System.currentTimeMillis();
        lastShownToastText = toastText;
        createToastIfNeeded();
        toastContainer.setY(getBannerHeight() + 10);
        toastLabel.setText(toastText);
        toastContainer.addAction(Actions.sequence(Actions.delay(0.5f),
                Actions.moveTo(0f, toastContainer.getY(), 0.35f),
                Actions.delay(4f),
                Actions.moveTo(0 - toastContainer.getWidth(), toastContainer.getY(), 0.35f)
        ));
    }

    protected int getBannerHeight() {
        return 0;
    }

    /**
     * Built once per screen. It is 90% of the stage width with a height of 0.155 of that width; a
     * 480-wide stage gives 432 x 66.96. It starts at x = -width, just off the left edge. The font
     * scale reads screenSizeFactor here, so a toast created before show() keeps scale 1.0.
     */
    private void createToastIfNeeded() {
        if (toastContainer == null) {
            final float toastWidth = 0.9f * mainStage.getWidth();

            toastContainer = new Table();
            toastContainer.setBackground(new SpriteDrawable(new Sprite(wordGame.texManager.commonToastBkg)));
            toastContainer.setSize(toastWidth, 0.155f * toastWidth);
            toastContainer.setPosition(0 - toastWidth, 20f);
            mainStage.addActor(toastContainer);
            toastContainer.setZIndex(98);

            Label.LabelStyle toastLabelStyle = new Label.LabelStyle();
            toastLabelStyle.font = wordGame.texManager.fontHauraSmall;
            toastLabelStyle.fontColor = new Color(0xE1FFE1FF);
            toastLabel = new Label("", toastLabelStyle);
            toastLabel.setAlignment(Align.center);
            toastLabel.setFontScale(0.65f * screenSizeFactor);
            toastLabel.setWrap(true);
            toastLabel.setWidth(toastWidth);
            toastContainer.add(toastLabel).prefWidth(toastWidth).fill().expand().padBottom(screenSizeFactor * 15).padRight(screenSizeFactor * 15);
        }
    }

    /**
     * Returns true only if a visible dialog was actually closed; it also hides the dimming image
     * that show() set up.
     */
    public boolean closeShowingDialogIfOpen() {
        boolean closed = false;
        if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
            currentShowingDialog.hide();
            currentShowingDialog.setVisible(false);
            currentShowingDialog.remove();
            currentShowingDialog = null;
            darkBkg.setVisible(false);
            closed = true;
        }
        return closed;
    }

    public float getScreenHeight() {
        return mainStage.getHeight();
    }

    public float getScreenWidth() {
        return mainStage.getWidth();
    }

    public abstract void onIapPurchaseUpdated();
    public abstract void onScreenInitialized();
    public abstract void sendAnalyticsScreen();
    /**
     * The base render() neither acts nor draws mainStage, so implementations must do both
     * themselves.
     */
    public abstract void renderInner(float delta);
    /**
     * Runs after screenSizeFactor is set but before darkBkg exists, so it cannot use darkBkg.
     */
    public abstract void showInner();
    public abstract boolean onBackPressed();
}
