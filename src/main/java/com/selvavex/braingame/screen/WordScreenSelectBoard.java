/*
 * Runs the board-selection screen. showInner builds the background, a top bar (home button,
 * difficulty title, sound toggle), a grid of ten board toasts and prev/next page buttons on
 * mainStage. Page changes go through interMatchManager, and then
 * refreshAllToastsAndPrevNextButtons re-reads each toast and the page bounds held on wordGame.
 * onScreenInitialized uses fields that showInner creates, so it must run after showInner. It may
 * fly a large star into the trophy slot of the board that just finished, then offer a rating
 * dialog or an interstitial ad. Each frame renders the stage and then asks for a purchase refresh
 * when one is due.
 */
package com.selvavex.braingame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.screen.dialog.WordDefaultDialog;
import com.selvavex.braingame.screen.selboard.WordBoardToast;
import com.selvavex.braingame.util.WordConfigDebug;

public class WordScreenSelectBoard extends WordBaseScreen {
	
	// <editor-fold defaultstate="collapsed" desc="Constants">
	private static final float TOAST_PADDING = 15;
	
	public enum WordTrophyStateType {
		NOT_STARTED,
		ANIMATING_TROPHY,
		FINISHED
	}
	
	/**
	 * Unscaled size of the centered star used in the match-end animation; it shrinks from this
	 * size to the toast trophy's size.
	 */
	public static final float BIG_TROPHY_WIDTH = 300;
	public static final float BIG_TROPHY_HEIGHT = 300;
	
	// </editor-fold>

	private Image backgroundImage;
	/**
	 * Holds exactly ten toasts once showInner has run. Lookups and refreshes iterate over all of
	 * them, so every slot must be filled.
	 */
	private WordBoardToast[] boardToasts;
	private Table selBoardToastsTable;
	
	private Button btnNextPage;
	private Button btnPrevPage;
	private Button btnToggleSound;

	/**
	 * Starting at 0 makes the first render request a purchase refresh at once.
	 */
	private long lastRefreshPurchasesMs = 0;
	
	// Selected difficulty
	private Label titleDifficulty;
	
	// Image for animation:
	private Image bigStarForAnimation;
			
	
	public WordScreenSelectBoard(WordGame wordGame) {
		super(wordGame, WordScreenType.SELECT_BOARD);
		
	}

	@Override
	public void showInner() {
		
		wordGame.adsManager.hideBanner();
		
		//-------------------------------
		// Set event handling to the screen's stage
		//-------------------------------
		InputMultiplexer multiplexer = new InputMultiplexer();
		// The back-key handler is added before the stage, so it sees key events first.
		multiplexer.addProcessor(wordGame.backKeyHandler);
		multiplexer.addProcessor(this.mainStage);
		
		// The background image below is a local variable, so the backgroundImage field is not
		// assigned here.
		Gdx.input.setInputProcessor(multiplexer);

		//-------------------------------
		// Initialize and create table and main controls
		//-------------------------------
		wordGame.texManager.loadSelBoardTextures();
		
		//-------------------------------
		// Background
		//-------------------------------
		Image backgroundImage = new Image(wordGame.texManager.commonBkg);
		backgroundImage.setSize(getScreenWidth(), getScreenHeight());
		
		mainStage.addActor(backgroundImage);
		
		//-------------------------------
		// Create top panels
		//-------------------------------
		Button btnReturnToMainMenu = new Button(
				new Image(wordGame.texManager.selBoardBtnHome.get(0)).getDrawable(),
				new Image(wordGame.texManager.selBoardBtnHome.get(1)).getDrawable() );
		
		// The third drawable is the checked state. It reuses the pressed texture, so a checked
		// toggle looks pressed.
		btnToggleSound = new Button(
				new Image(wordGame.texManager.selBoardTopBtnSound.get(0)).getDrawable(),
				new Image(wordGame.texManager.selBoardTopBtnSound.get(1)).getDrawable(),
				new Image(wordGame.texManager.selBoardTopBtnSound.get(1)).getDrawable() );
		
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle(wordGame.texManager.fontModeschriftTitle, Color.WHITE);
		
		btnReturnToMainMenu.setSize(52.5f * screenSizeFactor, 49.5f * screenSizeFactor);
		btnToggleSound.setSize(49.5f * screenSizeFactor, 49.5f * screenSizeFactor);
		
		titleDifficulty = new Label("", titleLabelStyle);
		titleDifficulty.setFontScale(1f * screenSizeFactor);
		titleDifficulty.setAlignment(Align.center);
		
		Table topPanelForTitle = new Table();
		topPanelForTitle.setSize(getScreenWidth(), 50f * screenSizeFactor);
		// Stage y grows upward, so this puts the panel's top edge at 98% of the screen height.
		topPanelForTitle.setPosition(0, 0.98f * getScreenHeight() - topPanelForTitle.getHeight()); 

		// Layout is home button on the left, a title cell that expands to take the free width, and
		// the sound toggle on the right.
		topPanelForTitle.add(btnReturnToMainMenu).size(52.5f * screenSizeFactor, 49.5f * screenSizeFactor).padLeft(20f * screenSizeFactor).padTop(8f * screenSizeFactor);
		topPanelForTitle.add(titleDifficulty).expand();
		topPanelForTitle.add(btnToggleSound).size(49.5f * screenSizeFactor, 49.5f * screenSizeFactor).padRight(20f * screenSizeFactor).padTop(8f * screenSizeFactor);
		
		mainStage.addActor(topPanelForTitle);
		
		
		btnReturnToMainMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored while an ad is in the foreground; the same guard is used on
				// every button.
				if (!wordGame.runtimeManager.isAdRunningOnForeground()) {
				
					wordGame.soundManager.playButtonSound();
					wordGame.setCurrentScreen(WordScreenType.MAIN_MENU);
				}
			}	
		});		

		// Sound checkbox
		btnToggleSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!wordGame.runtimeManager.isAdRunningOnForeground()) {

					// The Button's own listener, added in its constructor, has already flipped the
					// checked state, so this stores the new value.
					readSoundCheckboxAndSaveToPrefs();
					
					// Under the debug flag, isAskForRatingPending always returns true, so each
					// sound tap also opens the rating dialog.
					if (WordConfigDebug.is_DEBUG_FORCE_SHOW_RATING()) {
						askForRatingIfApplicable();
					}
				}
			}	
		});		
		
		//-------------------------------
		// Make table with all levels
		//-------------------------------
		wordGame.interMatchManager.updateBoardCountVars();	// Update board counts before building the toasts
		
		selBoardToastsTable = new Table();
		selBoardToastsTable.setSize(getScreenWidth(), 0.9f * getScreenHeight());
		// The grid covers 90% of the screen height, starting 2% above the bottom edge.
		selBoardToastsTable.setPosition(0, 0.02f * getScreenHeight()); 		 
		
		mainStage.addActor(selBoardToastsTable);
		
		// Add toasts: 4 rows of 3 cells, cells 9 and 11 stay empty
		boardToasts = new WordBoardToast[10];
		
		// linearPos always equals col. boardCount advances only for filled cells: cells 0–8 get
		// toasts 0–8, cell 9 is empty, cell 10 gets toast 9, and cell 11 is empty. That gives ten
		// toasts with indices 0–9.
		for (int col = 0, linearPos = 0, boardCount = 0; 
				col < 12; 
				col++, linearPos++) {
			if (linearPos == 9 || linearPos == 11) {
				selBoardToastsTable.add();
			} else {
				boardToasts[boardCount] = new WordBoardToast(wordGame, screenSizeFactor, boardCount);
				// Starts hidden. onScreenInitialized treats a first toast that is still hidden
				// after a refresh as an empty page.
				boardToasts[boardCount].setVisible(false);
				selBoardToastsTable.add(boardToasts[boardCount]).padRight(TOAST_PADDING * screenSizeFactor).padLeft(TOAST_PADDING * screenSizeFactor);
				boardCount++;
			}
			
			// Ends a row after cells 2, 5, 8 and 11, giving four rows of three.
			if (col % 3 == 2) {
				selBoardToastsTable.row();
			}
		}
		
		//-------------------------------
		// Create main menu controls
		//-------------------------------
		
		// Prev/next page
		btnPrevPage = new Button(
				new Image(wordGame.texManager.commonBtnPrevPage.get(0)).getDrawable(),
				new Image(wordGame.texManager.commonBtnPrevPage.get(1)).getDrawable() );
		// Stays hidden until refreshAllToastsAndPrevNextButtons checks the page bounds.
		btnPrevPage.setVisible(false);
		
		btnNextPage = new Button(
				new Image(wordGame.texManager.commonBtnNextPage.get(0)).getDrawable(),
				new Image(wordGame.texManager.commonBtnNextPage.get(1)).getDrawable() );
		btnNextPage.setVisible(false);		

		btnPrevPage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!wordGame.runtimeManager.isAdRunningOnForeground()) {
				
					wordGame.soundManager.playButtonSound();
					wordGame.interMatchManager.changeCurrentBoardPageNumber(false);
					refreshAllToastsAndPrevNextButtons();
				}
			}	
		});		
		
		btnNextPage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!wordGame.runtimeManager.isAdRunningOnForeground()) {
					
					wordGame.soundManager.playButtonSound();
					wordGame.interMatchManager.changeCurrentBoardPageNumber(true);
					refreshAllToastsAndPrevNextButtons();
				}
			}	
		});		
		
		btnPrevPage.setSize(91f * screenSizeFactor, 91f * screenSizeFactor);
		btnPrevPage.setPosition(getScreenWidth() * 0.12f, getScreenHeight() * 0.09f);
		
		btnNextPage.setSize(btnPrevPage.getWidth(), btnPrevPage.getHeight());
		// Mirrors the prev button: its right edge sits at 88% of the width, at the same height.
		btnNextPage.setPosition((getScreenWidth() * 0.88f) - btnNextPage.getWidth(), btnPrevPage.getY());
		
		mainStage.addActor(btnPrevPage);
		mainStage.addActor(btnNextPage);
		
		mainStage.setDebugAll(false);
	
		//-------------------------------
		// Big star
		//-------------------------------
		bigStarForAnimation = new Image(wordGame.texManager.commonStar);
		bigStarForAnimation.setSize(BIG_TROPHY_WIDTH * screenSizeFactor, BIG_TROPHY_HEIGHT * screenSizeFactor);
		bigStarForAnimation.setPosition((getScreenWidth() - bigStarForAnimation.getWidth()) / 2f, 
										(getScreenHeight() - bigStarForAnimation.getHeight()) / 2f);
		// If an animation is pending, the star is shown right away, centered, before
		// onScreenInitialized starts moving it.
		bigStarForAnimation.setVisible(wordGame.matchEndedAnimationPendingBoardSeqNum > 0);

		mainStage.addActor(bigStarForAnimation);
	}
	
	@Override
	public void sendAnalyticsScreen() {
		// Analytics failures are logged and swallowed so the screen keeps working.
		try {
			wordGame.runtimeManager.sendAnalyticsScreenView("SelectBoard");
		} catch (Exception ex) { WordErrorManager.logHandledException("SELBOARD_TRACK_EXCEPT", ex); }
	} 

	/**
	 * Reads and clears the pending board number, then resets the star to its large centered state.
	 * If no toast on the current page has that board id, it goes straight to the rating/ad step.
	 * Otherwise it hides the toast's trophy and animates the star onto it. The rating/ad step then
	 * runs when the animation ends.
	 */
	private void continueMatchEndAnimationIfApplicable() {
		
		// See if continuing animation
		int pendingForBoardSeqNum = wordGame.matchEndedAnimationPendingBoardSeqNum;
		// Cleared before use, so showing this screen again does not replay the animation.
		wordGame.matchEndedAnimationPendingBoardSeqNum = 0;
		
		if (pendingForBoardSeqNum > 0) {
			
			// Set board level completed animation:
			bigStarForAnimation.setSize(BIG_TROPHY_WIDTH * screenSizeFactor, BIG_TROPHY_HEIGHT * screenSizeFactor);
			bigStarForAnimation.setPosition((getScreenWidth() - bigStarForAnimation.getWidth()) / 2f, 
											(getScreenHeight() - bigStarForAnimation.getHeight()) / 2f);
			// Kept hidden until a target toast is found; the no-toast branch never shows it.
			bigStarForAnimation.setVisible(false);

			WordBoardToast boardToast = getToastBySeqNum(pendingForBoardSeqNum);

			if (boardToast == null) {
				
				// Show ads
				showInterstitialOrRateGameIfApplicable();
				
			} else {
	
				// Move trophy only, to the position it originally was, sized same as original trophy, and animate his size along with it.
				// After it has moved, restore trophy by setting a true state in the toast
				
				// First, set board level trophies:
				boardToast.makeTrophyInvisible();
				float destCenterX = boardToast.getTrophyCenter(true);
				// The toast's vertical value is subtracted from the screen height to get a stage
				// y.
				float destCenterY = getScreenHeight() - boardToast.getTrophyCenter(false);
				
				float destSizeWidth = boardToast.getTrophyWidth();
				float destSizeHeight = boardToast.getTrophyHeight();
	
				// moveTo places the lower-left corner, so half the size is taken off the center.
				// For example, center x 200 with width 60 gives x 170.
				float destAnimX = destCenterX - (destSizeWidth / 2f);
				float destAnimY = destCenterY - (destSizeHeight / 2f);
				
				// Run animation for board:
				bigStarForAnimation.setVisible(true);
				
				// Waits 0.3 s, then moves and resizes together over 1 s, then restores the real
				// trophy and hides the star.
				bigStarForAnimation.addAction(
						Actions.sequence(
										Actions.delay(0.3f),
										Actions.parallel(
												Actions.moveTo(destAnimX, 
														destAnimY, 
														1f),
												Actions.sizeTo(destSizeWidth, 
														destSizeHeight, 
														1f)							
											),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												// Show stars and hide on-screen animated star
												boardToast.makeTrophyVisible();
												bigStarForAnimation.setVisible(false);
												
												// Show possible ad:
												showInterstitialOrRateGameIfApplicable();
											}
											})
										)
										);
			}
		}
	}
	
	/**
	 * Linear search over the ten toasts. It returns null when no boardId matches, for example when
	 * the board is on another page.
	 */
	private WordBoardToast getToastBySeqNum(int refBoardSeqNum) {
		WordBoardToast foundToast = null;
		
		// Get toast by its board sequence number:
		for (WordBoardToast bt : boardToasts) {
			if (bt.boardId == refBoardSeqNum) {
				foundToast = bt;
				break;
			}
		}
		
		return foundToast;
	}
	
	private void readSoundCheckboxAndSaveToPrefs() {
		wordGame.prefsManager.setSoundEffectsOn(btnToggleSound.isChecked());
	}
	
	private void readSoundPrefsAndSetToCheckbox() {
		btnToggleSound.setChecked(wordGame.prefsManager.isSoundEffectsOn());
	}
	
	/**
	 * Every toast re-reads its info for the current page. After that, each page button is shown
	 * only if a page exists in its direction.
	 */
	private void refreshAllToastsAndPrevNextButtons() {
		
		for (WordBoardToast boardToast : boardToasts) {
			boardToast.updateToastInfo(screenSizeFactor);
		}

		btnPrevPage.setVisible(hasPrevPage());
		btnNextPage.setVisible(hasNextPage());
	}
	
	private boolean hasNextPage() {
		// The max page number is inclusive. With max 2, page 2 has no next page, while page 1
		// does.
		return wordGame.selectedBoardPageNumber < wordGame.selectedModeMaxPageNumber;
	}
	
	private boolean hasPrevPage() {
		// Page 0 is the first page, so it has no previous page.
		return wordGame.selectedBoardPageNumber > 0;
	}
	
	private void updateTitleDifficultyAndSound() {
		titleDifficulty.setText(wordGame.translationManager.getDifficultyName());
		
		readSoundPrefsAndSetToCheckbox();
	}

	private void showInterstitialOrRateGameIfApplicable() {
		
		// If rate is not applicable, show interstitial
		if (!askForRatingIfApplicable()) {
			wordGame.adsManager.showInterstitialIfApplicable();
		}
		
	}

	/**
	 * Show asking for rating if applicable
	 * @return true if the rating dialog was shown
	 */
	private boolean askForRatingIfApplicable() {
		boolean ratingShown = false;
		
		if (isAskForRatingPending()) {

			// Close current dialog, if any, before showing a new message
			closeShowingDialogIfOpen();
			
			// Yes leads to userAcceptedToRate and No to userAskedToRemindLaterRate. Each closes
			// the dialog first and posts its work through postRunnableOnMainThread.
			currentShowingDialog = new WordDefaultDialog(wordGame, wordGame.translationManager.getRateGameTitle())
			.text(wordGame.translationManager.getRateGameText())
			.addYesNoButtons(
									new ClickListener() {
										@Override
										public void clicked(InputEvent event, float x, float y) {
											wordGame.soundManager.playButtonSound();
											closeShowingDialogIfOpen();
											
											wordGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
												@Override
												public void run() {
													userAcceptedToRate();
												}
											});

										}	
									},

									new ClickListener() {
										@Override
										public void clicked(InputEvent event, float x, float y) {
											wordGame.soundManager.playButtonSound();
											closeShowingDialogIfOpen();
											
											wordGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
												@Override
												public void run() {
													userAskedToRemindLaterRate();
												}
											});
										}	
									}
					);
			
			currentShowingDialog.show(mainStage);
			
			// Rating was shown
			ratingShown = true;
		}

		return ratingShown;
	}
	
	/**
	 * With the debug flag on, this always returns true. Otherwise it returns false when rating is
	 * finished, when fewer than 5 matches are finished, or while the remind-later wait is still
	 * running.
	 */
	private boolean isAskForRatingPending() {
		boolean isAskPending = true;
		
		if (!WordConfigDebug.is_DEBUG_FORCE_SHOW_RATING()) {
			if (wordGame.prefsManager.isRatingFinished()) {
				isAskPending = false;
			} else {
			
				// No rating was finished yet
				// Check played matches first
				if (wordGame.prefsManager.getNumberOfMatchesFinished() < 5) {
					isAskPending = false;
				} else {
					
					// Check time off from "Remind me later"
					final long BASE_TIME_TO_REASK_MS = 1000L * 60 * 60 * 99;
					long timeToAskAgainMs = BASE_TIME_TO_REASK_MS;
					// Ask later: give it a time adjusted to the number of remindMeLater attempts
					if (wordGame.prefsManager.getRemindMeLaterCount() > 2) {
						timeToAskAgainMs *= 2;
					}

					long lastRemindMeLaterMs = wordGame.prefsManager.getRateLastRemindMeLater();
					
					// For example, after a remind-later at time T with count 1, asking resumes
					// once now reaches T plus 99 hours. At exactly T plus 99 hours the check is
					// not greater, so asking is pending again.
					if (lastRemindMeLaterMs + timeToAskAgainMs > System.currentTimeMillis()) {
						isAskPending = false;
					}
				}
			}
		} 

		return isAskPending;
	}
	
	
	public void userAcceptedToRate() {
		try {
			// Go to store page
			// Mark entire process as finished to not ask again
			
			wordGame.prefsManager.setRatingFinished(true);
			
			wordGame.runtimeManager.openNativeStoreToRate();
			
		} catch (Exception ex) {
			// A store launch failure shows a toast instead of propagating.
			wordGame.showToast("Error launching Store!");
		}
	}
	
	public void userAskedToRemindLaterRate() {
		// Will ask again later
		// Reset counter
		
		wordGame.prefsManager.resetRateLastRemindMeLater();
		wordGame.prefsManager.incrementRemindMeLater();
	}
	
	public void showDialog(WordDefaultDialog dialogToShow) {
		// A new dialog is dropped silently while another one is still visible.
		if ((currentShowingDialog == null) ||
			(!currentShowingDialog.isVisible())) {
			
			currentShowingDialog = dialogToShow;
			currentShowingDialog.show(mainStage);
		}
	}

	//----------------------------
	// Standard methods
	//----------------------------		
	@Override
	public void renderInner(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	
		mainStage.act(delta);
		mainStage.draw();
		
		// Runs after drawing, on every frame.
		processPurchasesIfNeeded();

	}
	
	@Override
	public void onScreenInitialized() {
		
		updateTitleDifficultyAndSound();
		
		// Force load of new set of toasts if needed
		refreshAllToastsAndPrevNextButtons();
		// An empty page after refresh leaves toast 0 hidden. In that case the screen steps back
		// one page and refreshes once more; it steps back only once.
		if (!boardToasts[0].isVisible()) {
			wordGame.interMatchManager.changeCurrentBoardPageNumber(false);
			refreshAllToastsAndPrevNextButtons();
		}
		
		// Runs after the refresh so getToastBySeqNum looks at toasts holding the current page's
		// boards.
		continueMatchEndAnimationIfApplicable();
	}

	private void processPurchasesIfNeeded() {
		// Refresh purchases at most every 5 seconds
		if (lastRefreshPurchasesMs + 5000 <= System.currentTimeMillis()) {
			lastRefreshPurchasesMs = System.currentTimeMillis();

			wordGame.runtimeManager.getIapRuntime().onPointThatCanRefreshPurchases();
		}
	}

	@Override
	public void resize(int width, int height) {
		// true re-centers the camera on the new viewport.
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
		
		// If dialog is open, close it
		// Otherwise return to the main menu
		

		if (closeShowingDialogIfOpen()) {
			// Nothing to do
		} else {
			wordGame.setCurrentScreen(WordScreenType.MAIN_MENU);
		}
		
		return true;
	}
	
	@Override
	public void onIapPurchaseUpdated() {
	}
	
}
