/*
 * Runs the game as a libgdx Game. The constructor wires the runtime manager back to the game and
 * builds each sub-manager around it; create catches the back and menu keys and opens the splash
 * screen; render draws the current screen, ticks the ads manager and maps ESC to back.
 * setCurrentScreen switches screens by building the next WordBaseScreen and disposing the old one.
 * Key, purchase, toast and match-end events are routed to whichever screen is current, and the
 * public fields hold the match and selection state that screens and the activity share.
 */
package com.selvavex.braingame;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.selvavex.braingame.manager.WordAdsManager;
import com.selvavex.braingame.manager.WordApiManager;
import com.selvavex.braingame.manager.WordDatabaseManager;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.manager.WordInterMatchManager;
import com.selvavex.braingame.manager.WordIntraMatchManager;
import com.selvavex.braingame.manager.WordPrefsManager;
import com.selvavex.braingame.manager.WordSoundManager;
import com.selvavex.braingame.manager.WordTextureManager;
import com.selvavex.braingame.manager.WordTranslationManager;
import com.selvavex.braingame.model.entity.WordCurrentMatch;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.screen.WordBaseScreen;
import com.selvavex.braingame.screen.WordScreenMainMenu;
import com.selvavex.braingame.screen.WordScreenMatch;
import com.selvavex.braingame.screen.WordScreenSelectBoard;
import com.selvavex.braingame.screen.WordScreenSplash;

public class WordGame extends Game {

	public final WordRuntimeManager runtimeManager;
	public final WordTextureManager texManager;
	public final WordInterMatchManager interMatchManager;
	public final WordIntraMatchManager intraMatchManager;
	public final WordDatabaseManager databaseManager;
	public final WordAdsManager adsManager;
	public final WordPrefsManager prefsManager;
	public final WordApiManager apiManager;
	public final WordSoundManager soundManager;
	public final WordTranslationManager translationManager;
	
	/**
	 * Null when no match is loaded. On pause, the activity reads finished and isAnimatingMatchEnd
	 * from it to decide whether to save.
	 */
	public WordCurrentMatch currentMatch;
	public InputProcessor backKeyHandler;
	
	public WordDifficultyType selectedDiffType= null;
	
	public WordLanguageType selectedLangType= null;
	public int selectedBoardPageNumber= 0;
	public int selectedModeCountOfBoards= 0;
	public int selectedModeMaxPageNumber= 0;
	public long lastPressedRemoveAdsMs= 0;
	
	
	public int matchEndedAnimationPendingBoardSeqNum= 0;
	/**
	 * Time of the last ESC press acted on. Starting at 0 lets the first press through.
	 */
	private long lastEscPressedMs;
	/**
	 * Written by the Android activity on each resume.
	 */
	public long lastResumedAppMs	= 0;
	public WordScreenType howToPlayPreviousScreen= null;
	
	
	public WordGame(WordRuntimeManager runtimeManager) {
		this.runtimeManager = runtimeManager;
		// Passed back before any sub-manager is built, so the runtime already holds the game when
		// their constructors run.
		runtimeManager.setWordGame(this);
		
		// Sub managers
		texManager= new WordTextureManager(this);
		interMatchManager= new WordInterMatchManager(this);
		intraMatchManager= new WordIntraMatchManager(this);
		databaseManager= new WordDatabaseManager(this);
		adsManager= new WordAdsManager(this);
		prefsManager= new WordPrefsManager(this);
		apiManager= new WordApiManager(this);
		soundManager= new WordSoundManager(this);
		translationManager= new WordTranslationManager(this);
	}
	
	// =============================================================================================
	// Implementation
	// =============================================================================================
	
	@Override
	public void create() {

		// Catching these keys keeps the platform from acting on back and menu itself, so they
		// reach the game's input handling.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		// Returns true for BACK and MENU to consume them. Other keys go to InputAdapter.keyDown,
		// which returns false, so they stay unhandled.
		backKeyHandler= new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				// Back and menu keys are handled, anything else goes to the default handler
				if (keycode == Keys.BACK)
					onBackPressed();
				else if (keycode == Keys.MENU)
					onMenuKeyPressed();
				else
					return super.keyDown(keycode);
				
				return true;
			}
			
		};
		
				
		// Go splash!
		setCurrentScreen(WordScreenType.SPLASH);
		
	}

	
	// =============================================================================================
	// Current screen management
	// =============================================================================================
	
	public void setCurrentScreen(WordScreenType newScreenType) {

		// A type with no case leaves this null, so the old screen is disposed and setScreen
		// receives null.
		WordBaseScreen newScreenElem= null;
		
		switch (newScreenType)
		{
			case SPLASH:
			{
				newScreenElem= new WordScreenSplash(this);
				break;
			}
			case MAIN_MENU:
			{
				newScreenElem= new WordScreenMainMenu(this);
				break;
			}
			case SELECT_BOARD:
			{
				newScreenElem= new WordScreenSelectBoard(this);
				break;
			}
			case MATCH:
			{
				newScreenElem= new WordScreenMatch(this);
				break;
			}
			default:
				break;
		}		
		

		// The old screen is disposed before setScreen, which in libgdx calls hide on it and then
		// show and resize on the new one.
		disposeCurrentScreenIfApplicable();
		setScreen(newScreenElem);
	}
	
	
	private void disposeCurrentScreenIfApplicable() {
		
		Screen currentScreen= this.getScreen();
		if (currentScreen != null)
		{
			currentScreen.dispose();
		}		
	}
	
	
	// =============================================================================================
	// Render
	// =============================================================================================
	
	@Override
	public void render() {
		// super.render renders the current screen with the frame delta, so drawing happens before
		// the ads tick and the ESC check.
		super.render();
		
		// Check updates
		adsManager.tickUpdates();
		
		// Treat the ESC key as back, at most once every 300 ms
		if (	((lastEscPressedMs + 300)< System.currentTimeMillis()) &&
				Gdx.input.isKeyPressed(Keys.ESCAPE)) {
			// Example: with this at 1000, ESC held at 1200 is ignored and is acted on at 1301.
			// Holding the key therefore repeats back about every 300 ms rather than every frame.
			lastEscPressedMs= System.currentTimeMillis();
			onBackPressed();
		}
	}

	
	// =============================================================================================
	// Misc methods
	// =============================================================================================

	public boolean hasInternetConnection() {
		return runtimeManager.hasInternetConnection();
	}

	
	public boolean onBackPressed() {
		
		Screen currentScreenLibgdx = this.getScreen();
		// With no current screen, the key is reported as unhandled.
		if (currentScreenLibgdx == null)
			return false;
		else {
			
			WordBaseScreen currentScreenObj = (WordBaseScreen)currentScreenLibgdx;			
			return currentScreenObj.onBackPressed();
			
		}
	}
	

	public boolean onMenuKeyPressed() {
		
		Screen currentScreenLibgdx = this.getScreen();
		if (currentScreenLibgdx == null)
			return false;
		else {
			
			WordBaseScreen currentScreenObj = (WordBaseScreen)currentScreenLibgdx;			
			return currentScreenObj.onMenuKeyPressed();
			
		}
	}
	
	
	public void onIapPurchaseUpdated() {
		
		// Runs even with no current screen; only the screen callback is skipped then.
		adsManager.onIapPurchaseChanged();

		// Also callback to the current screen so it can refresh to maybe hide the IAP part
		Screen currentScreenLibgdx = this.getScreen();
		if (currentScreenLibgdx != null) {
			
			WordBaseScreen currentScreenObj = (WordBaseScreen)currentScreenLibgdx;			
			currentScreenObj.onIapPurchaseUpdated();
			
		}
		
	}

	
	/**
	 * Fixed 480 by 800 portrait size, independent of device resolution. The outer camera getters
	 * return the same values as ints.
	 */
	public float getScreenHeight() {
		return 800.0F;
	}
	
	public float getScreenWidth() {
		return 480.0F;
	}
	

	public int getOuterCameraWidth() {
		return 480;
	}
	
	
	public int getOuterCameraHeight() {
		return 800;
	}	
	
	
	public void showToast(String toastText) {
		
		// Ignore empty toasts
		if ((toastText == null) || (toastText.length() == 0))
			return;
		
		try
		{
			// Call the current screen
			WordBaseScreen currentScreen= (WordBaseScreen) getScreen();
			// A null or non-WordBaseScreen current screen throws here, and the exception is logged
			// with the text instead of propagating.
			currentScreen.showToast(toastText);	
		}
		catch (Exception e)
		{
			// Log
			WordErrorManager.logHandledException("TOAST_EXCEPT", "Toast: " + toastText, e);
		}
	
	}
	
	
	public void startMatchEndAnimation(int boardSeqNum) {

		// The pending number is set even when the match screen is not showing, so the animation can
		// run later.
		matchEndedAnimationPendingBoardSeqNum= boardSeqNum;
		
		WordBaseScreen currentScreen= (WordBaseScreen) getScreen();
		// Only the match screen starts the trophy animation right away; otherwise setting the
		// pending number is the only effect.
		if ((currentScreen != null) && (currentScreen.screenType == WordScreenType.MATCH)) {
			WordScreenMatch screenMatch= (WordScreenMatch)currentScreen;
			screenMatch.animateTrophyMatchFinished();			
		}
		
	}
	
	public void launchBrowserWithUrl(String desiredUrl) {
		// Gdx.net.openURI hands the URL to the platform, and its boolean result is discarded.
		Gdx.net.openURI(desiredUrl);		
	}	

}
