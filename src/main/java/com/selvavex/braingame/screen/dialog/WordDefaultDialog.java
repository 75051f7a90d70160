/*
 * Builds the game's standard modal dialog, scaling every margin, font size and button size by the
 * current screen's screenSizeFactor so it keeps its proportions at any resolution. Callers chain
 * the constructor, text(), one of the button helpers and show(). Each helper adds its buttons
 * through the overridden button() methods, which re-pad the whole button row after every addition.
 * Three static helpers wrap this chain for fixed notices with a single OK button. show() also
 * turns on the parent screen's darkBkg before the dialog reaches the stage.
 */
package com.selvavex.braingame.screen.dialog;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.screen.WordBaseScreen;

public class WordDefaultDialog extends Dialog{

    private final WordGame wordGame;
    private final WordBaseScreen parentScreen;

    /**
     * The game's current screen must be a WordBaseScreen when this runs, or the cast throws.
     * screenSizeFactor is read from that screen on every later call rather than copied here.
     */
    public WordDefaultDialog(WordGame wordGameParam, String title) {
        super(title, wordGameParam.texManager.dialogSkin);
        this.wordGame = wordGameParam;
        this.parentScreen = (WordBaseScreen) wordGameParam.getScreen();

        padTop(180 * parentScreen.screenSizeFactor);
        getTitleTable().padTop(50 * parentScreen.screenSizeFactor);

        getTitleLabel().setAlignment(Align.bottom);
        getTitleLabel().setFontScale(0.98f * parentScreen.screenSizeFactor);
        getTitleLabel().setEllipsis(false);

        getContentTable().align(Align.top);

        setModal(true);
        setMovable(false);
        setResizable(false);

        // Table defaults are copied into cells added afterwards, so this bottom padding reaches
        // every button cell. The helpers below change only height, width, alignment and top
        // padding, so it stays in force.
        getButtonTable().defaults().padBottom(28 * parentScreen.screenSizeFactor);
    }

    /**
     * Adds a wrapped, centred label in a 400-wide content cell, narrower than the 440 preferred
     * width (both scaled). Returns this so a button call can follow in the same chain.
     */
    public WordDefaultDialog text(String mainContentText){
        Label mainTextLbl = new Label(mainContentText, wordGame.texManager.dialogSkin, "title-text");

        mainTextLbl.setWrap(true);
        mainTextLbl.setAlignment(Align.center);
        mainTextLbl.setFontScale(1.0f * parentScreen.screenSizeFactor);

        getContentTable().add(mainTextLbl).width(400 * parentScreen.screenSizeFactor).center();
        return this;
    }

    @Override
    public Dialog button(String text) {
        super.button(text);
        // Dialog.button adds a new cell each time, so the padding is reapplied to every cell and
        // not only the new one.
        fixButtonsPadding();
        return this;
    }

    @Override
    public Dialog button(Button button) {
        super.button(button);
        fixButtonsPadding();
        return this;
    }

    /**
     * Gives the button row 8 units of padding and each cell 10 units left and right, with expand
     * so the buttons share the spare space. Repeating it gives the same result, because it sets
     * these values rather than adding to them.
     */
    private void fixButtonsPadding(){
        getButtonTable().pad(8 * parentScreen.screenSizeFactor);
        Array<Cell> buttons = getButtonTable().getCells();

        for(Cell b : buttons){
            b.padLeft(10 * parentScreen.screenSizeFactor).padRight(10 * parentScreen.screenSizeFactor).expand();
        }
    }

    /**
     * Dialog.show packs the window to its preferred size, so the dialog is 440 by 427 (scaled)
     * whatever its content would need.
     */
    @Override
    public float getPrefWidth() {
        return 440 * parentScreen.screenSizeFactor;
    }

    @Override
    public float getPrefHeight() {
        return 427 * parentScreen.screenSizeFactor;
    }

    /**
     * Each notice helper builds the dialog, adds fixed text and a skin-styled OK text button, then
     * shows it on the given stage.
     */
    public static void showPerfectVictoryNeeded(WordGame wordGameParam, Stage mainStageParam){
        new WordDefaultDialog(wordGameParam, "Perfect Victory Needed").
                text("Before sending, you have to beat your scenario with a perfect score (3 stars).").
                button("OK").show(mainStageParam);
    }

    public static void showScenarioNotPlayableToPlay(WordGame wordGameParam, Stage mainStageParam){
        new WordDefaultDialog(wordGameParam, "Finish Your Scenario!").
                text("Before playing, you must finish your scenario with the minimum bodies (launch area and the 3 goals).").
                button("OK").show(mainStageParam);
    }

    public static void showScenarioNotPlayableToSubmit(WordGame wordGameParam, Stage mainStageParam){
        new WordDefaultDialog(wordGameParam, "Finish and Play Before!").
                text("Before sending, you have to finish creating the scenario and beat it!").
                button("OK").show(mainStageParam);
    }

    /**
     * Table defaults are copied into a cell when it is added, so changing them between the two
     * button() calls sizes each cell separately. At factor 1 the cancel cell is 187.5 by 60 with
     * 15 top padding, and the OK cell is 140 by 154 with none. The top alignment set for the first
     * cell stays in the defaults and applies to the second. Cancel is added first, so it sits to
     * the left.
     */
    public WordDefaultDialog addOkCancelButtons(ClickListener yesListener, ClickListener cancelListener){
        getButtonTable().defaults().
                height(60 * parentScreen.screenSizeFactor).
                width(187.5f * parentScreen.screenSizeFactor).align(Align.top).padTop(15 * parentScreen.screenSizeFactor);

        // Texture index 0 becomes the Button's up drawable and index 1 its pressed (down)
        // drawable.
        Button cancelBtn = new Button(
                new Image(wordGame.texManager.dialogBtnCancel.get(0)).getDrawable(),
                new Image(wordGame.texManager.dialogBtnCancel.get(1)).getDrawable());
        cancelBtn.addListener(cancelListener);
        button(cancelBtn);

        getButtonTable().defaults().
                height(154 * parentScreen.screenSizeFactor).
                width(140 * parentScreen.screenSizeFactor).padTop(0);

        Button okBtn = new Button(
                new Image(wordGame.texManager.dialogBtnOk.get(0)).getDrawable(),
                new Image(wordGame.texManager.dialogBtnOk.get(1)).getDrawable());
        okBtn.addListener(yesListener);
        button(okBtn);
        return this;
    }

    /**
     * Uses the same layout scheme as addOkCancelButtons, but with a narrower 105-wide cell for the
     * No button.
     */
    public WordDefaultDialog addYesNoButtons(ClickListener yesListener, ClickListener cancelListener){
        getButtonTable().defaults().
                height(60 * parentScreen.screenSizeFactor).
                width(105 * parentScreen.screenSizeFactor).align(Align.top).padTop(15 * parentScreen.screenSizeFactor);

        Button cancelBtn = new Button(
                new Image(wordGame.texManager.dialogBtnNo.get(0)).getDrawable(),
                new Image(wordGame.texManager.dialogBtnNo.get(1)).getDrawable());
        cancelBtn.setSize(140 * parentScreen.screenSizeFactor, 80 * parentScreen.screenSizeFactor);
        cancelBtn.addListener(cancelListener);
        button(cancelBtn);

        getButtonTable().defaults().
                height(154 * parentScreen.screenSizeFactor).
                width(140 * parentScreen.screenSizeFactor).padTop(0);

        Button yesBtn = new Button(
                new Image(wordGame.texManager.dialogBtnYes.get(0)).getDrawable(),
                new Image(wordGame.texManager.dialogBtnYes.get(1)).getDrawable());
        yesBtn.setSize(140 * parentScreen.screenSizeFactor, 154 * parentScreen.screenSizeFactor);
        yesBtn.addListener(yesListener);
        button(yesBtn);
        return this;
    }

    /**
     * Builds a single OK button in a 140 by 154 cell. The bottom padding and alignment still come
     * from defaults set earlier on the same table.
     */
    public WordDefaultDialog addOkButton(ClickListener okListener){
        getButtonTable().defaults().
                height(154 * parentScreen.screenSizeFactor).
                width(140 * parentScreen.screenSizeFactor).padTop(0);

        Button okBtn = new Button(
                new Image(wordGame.texManager.dialogBtnOk.get(0)).getDrawable(),
                new Image(wordGame.texManager.dialogBtnOk.get(0)).getDrawable()); // same texture for both up and down states
        okBtn.addListener(okListener);
        button(okBtn);
        return this;
    }

    @Override
    public Dialog show(Stage stage) {
        // The dim background is made visible before super.show adds and fades in the dialog.
        // Nothing in this class hides it again.
        parentScreen.darkBkg.setVisible(true);
        return super.show(stage);
    }
}
