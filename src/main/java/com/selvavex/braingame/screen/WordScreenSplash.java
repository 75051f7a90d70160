/*
 * Shows the splash while the game loads. showInner draws the background, logo and an animated
 * "Loading" label, and sets two deadlines: start loading after 200 ms, and stay at least 1000 ms.
 * Each renderInner starts the loading once the first deadline passes. The loading posts database,
 * ads, IAP, texture and sound initialization to the main thread and then sets finishedLoadingGame.
 * Once loading is finished and the minimum time has passed, render switches to the main menu. Both
 * timestamps are zeroed after use so each step fires once.
 */
package com.selvavex.braingame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.type.WordScreenType;

public class WordScreenSplash extends WordBaseScreen {

	// At show:
	private long timeToStartLoadingMs;
	/**
	 * Zero means the switch to the main menu has already been requested.
	 */
	private long minSplashEndMs = 0;
	private boolean finishedLoadingGame = false;
	
	
	public WordScreenSplash(WordGame wordGame) {
		super(wordGame, WordScreenType.SPLASH);
	}

	@Override
	public void showInner() {
		
		//-------------------------------
		// Set event handling to the screen's stage
		//-------------------------------
		Gdx.input.setInputProcessor(mainStage);
		
		this.minSplashEndMs = System.currentTimeMillis() + 1000;
		timeToStartLoadingMs = System.currentTimeMillis() + 200;	// Delay before starting to load
		
		finishedLoadingGame = false;
		
		//-------------------------------
		// Initialize and create background
		//-------------------------------
		wordGame.texManager.initializeTextures();
		
		Image backgroundImage = new Image(wordGame.texManager.commonBkg);
		backgroundImage.setSize(getScreenWidth(), getScreenHeight());
		backgroundImage.setPosition(0, 0);
		
		mainStage.addActor(backgroundImage);
		
		//-------------------------------
		// Initialize and create logo
		//-------------------------------
		Image logoImg = new Image(wordGame.texManager.commonLogo);
		// Height is 0.58 of the width; a 1000 px wide screen gives a 700 × 406 logo.
		logoImg.setSize(getScreenWidth() * 0.7f, getScreenWidth() * 0.7f * 0.58f); // Fixed logo aspect ratio
		logoImg.setPosition((getScreenWidth() - logoImg.getWidth()) / 2f, getScreenHeight() * 0.50f);
	
		mainStage.addActor(logoImg);

		//-------------------------------
		// Animated loading label
		//-------------------------------
		Label.LabelStyle loadingLabelStyle = new Label.LabelStyle(wordGame.texManager.fontHauraSmall, Color.WHITE);
		
		final Label loadingLabel = new Label("Loading", loadingLabelStyle);
		loadingLabel.setFontScale(1f * screenSizeFactor);
		loadingLabel.setPosition(30f * screenSizeFactor, 20f * screenSizeFactor);
		
		mainStage.addActor(loadingLabel);
		
		loadingLabel.addAction(
				Actions.forever(
									Actions.sequence( 
											Actions.delay(0.2f),
											Actions.run(
													new Runnable() {
														@Override
														public void run() {
															// One dot is added every 0.2 s: "Loading" has 7
															// characters, so it grows to 8, 9 and 10, then
															// resets, a 0.8 s cycle.
															if (loadingLabel.getText().toString().length() < 10) {
																loadingLabel.setText(loadingLabel.getText() + ".");
															} else {
																loadingLabel.setText("Loading");
															}
														}
													}
													)
								)));
	}
	
	@Override
	public void sendAnalyticsScreen() {
	} 
	
	@Override
	public void renderInner(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	
		mainStage.act(delta);
		mainStage.draw();
		
		// Check elapsed time
		if (timeToStartLoadingMs > 0 && timeToStartLoadingMs < System.currentTimeMillis()) {
			startLoadingStuff();
		}
		
		// Loading must be done and the minimum time reached; zeroing minSplashEndMs keeps
		// setCurrentScreen from being called again.
		if (finishedLoadingGame &&
			minSplashEndMs > 0 &&
			minSplashEndMs <= System.currentTimeMillis()) {
			
			minSplashEndMs = 0;
			wordGame.setCurrentScreen(WordScreenType.MAIN_MENU);
		}
	}
	
	@Override
	public void onScreenInitialized() {
		
	}
	
	private void startLoadingStuff() {
		// Zeroed first so later frames skip this call.
		timeToStartLoadingMs = 0;
		
		//
		// Takes long stuff to initialize at this point
		//
		this.wordGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {

				
				//----------------------------------
				// Initialize database manager
				//----------------------------------
				wordGame.databaseManager.openDatabasesAndInitializeIfNeeded();
				
				//----------------------------------
				// Initialize ads
				//----------------------------------
				wordGame.adsManager.initializeAds();
				
				//----------------------------------
				// Initialize iap
				//----------------------------------
				wordGame.runtimeManager.getIapRuntime().initialize(wordGame);
				
				//----------------------------------
				// Initialize textures
				//----------------------------------
				wordGame.texManager.initializeTextures();
				
				//----------------------------------
				// Initialize sounds
				//----------------------------------
				wordGame.soundManager.initializeSounds();

				// Indicate game is loaded; render moves on to the main menu once the minimum splash time has passed
				finishedLoadingGame = true;
			}
		});
		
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
	public void resize(int width, int height) {
		
	}

	@Override
	public boolean onBackPressed() {
		// Nothing
		return true;
	}

	@Override
	public void onIapPurchaseUpdated() {
	}
}
