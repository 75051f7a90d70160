package com.selvavex.braingame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.utils.Array;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordTranslatableTextureType;

/**
 * Holds atlases, regions, fonts and the dialog skin so that screens read fields instead of
 * searching atlases each frame. Each atlas is loaded by its own method, some only on demand.
 */
public class WordTextureManager {

	private final WordGame			wordGame;

	// main menu textures
	private TextureAtlas			mainMenuTexAtlas;
	/**
	 * Main menu fields stay null until loadMainMenuTextures runs.
	 */
	public Array<AtlasRegion>		mainMenuBtnEasyEn;
	public Array<AtlasRegion>		mainMenuBtnEasyPt;
	public Array<AtlasRegion>		mainMenuBtnEasyEs;
	public Array<AtlasRegion>		mainMenuBtnEasyFr;
	public Array<AtlasRegion>		mainMenuBtnEasyGe;
	public Array<AtlasRegion>		mainMenuBtnMediumEn;
	public Array<AtlasRegion>		mainMenuBtnMediumPt;
	public Array<AtlasRegion>		mainMenuBtnMediumEs;
	public Array<AtlasRegion>		mainMenuBtnMediumFr;
	public Array<AtlasRegion>		mainMenuBtnMediumGe;
	public Array<AtlasRegion>		mainMenuBtnHardEn;
	public Array<AtlasRegion>		mainMenuBtnHardPt;
	public Array<AtlasRegion>		mainMenuBtnHardEs;
	public Array<AtlasRegion>		mainMenuBtnHardFr;
	public Array<AtlasRegion>		mainMenuBtnHardGe;
	public Array<AtlasRegion>		mainMenuBtnInsaneEn;
	public Array<AtlasRegion>		mainMenuBtnInsanePt;
	public Array<AtlasRegion>		mainMenuBtnInsaneEs;
	public Array<AtlasRegion>		mainMenuBtnInsaneFr;
	public Array<AtlasRegion>		mainMenuBtnInsaneGe;

	public Array<AtlasRegion>		mainMenuBtnRemoveAds;

	public AtlasRegion				mainMenuOldMan;
	public AtlasRegion				mainMenuLangScroll;

	// tex atlas of common textures
	private TextureAtlas			commonTexAtlas;
	private TextureAtlas			commonLangTexAtlas;

	public AtlasRegion				commonBkg;
	public AtlasRegion				commonDarkBkg;
	public AtlasRegion				commonDialogBkg;
	public AtlasRegion				commonToastBkg;
	public AtlasRegion				commonStar;
	public AtlasRegion				commonLogo;
	public Array<AtlasRegion>		commonBtnNextPage;
	public Array<AtlasRegion>		commonBtnPrevPage;

	public Array<AtlasRegion>		dialogBtnOk;
	public Array<AtlasRegion>		dialogBtnYes;
	public Array<AtlasRegion>		dialogBtnNo;
	public Array<AtlasRegion>		dialogBtnCancel;

	// match textures
	private TextureAtlas			matchHudTexAtlas;
	/**
	 * Set together with the other match HUD fields in loadMatchHudTextures.
	 */
	public NinePatch				matchSelectAreaNine;

	public AtlasRegion				matchRoundWoodenBkg;
	public AtlasRegion				matchBookBkg;
	public AtlasRegion				matchWordPanelBkg;
	public AtlasRegion				matchBannerBkg;

	public AtlasRegion				matchFlagEn;
	public AtlasRegion				matchFlagEs;
	public AtlasRegion				matchFlagPt;
	public AtlasRegion				matchFlagFr;
	public AtlasRegion				matchFlagGe;

	public Array<AtlasRegion>		matchBtnBackEn;
	public Array<AtlasRegion>		matchBtnBackEs;
	public Array<AtlasRegion>		matchBtnBackPt;
	public Array<AtlasRegion>		matchBtnBackFr;
	public Array<AtlasRegion>		matchBtnBackGe;

	private TextureAtlas			matchLettersTexAtlas;
	public Array<AtlasRegion>		matchLetters;

	private TextureAtlas			selBoardTexAtlas;

	public AtlasRegion				selBoardToast;
	public AtlasRegion				selBoardToastUnfinished;
	public Array<AtlasRegion>		selBoardBtnHome;
	public AtlasRegion				selBoardSmallStar;

	public Array<AtlasRegion>		selBoardTopBtnSound;

	// the default skin for the dialogs
	public Skin						dialogSkin;

	// fonts
	public BitmapFont				fontHauraSmall;
	public BitmapFont				fontRoboto;
	public BitmapFont				fontModeschriftBig;
	public BitmapFont				fontModeschriftTitle;

	/**
	 * Loads nothing; initializeTextures must be called before any field is read.
	 */
	public WordTextureManager ( final WordGame wordGame ) {

		this.wordGame = wordGame;

	}

	/**
	 * Search word game states a lot for AtlasRegions, getting them via
	 * findRegion("...") can be a performance problem. Store links for often
	 * used textures here.
	 */
	public void initializeTextures ( ) {

		// load common textures
		loadCommonTextures();

		// load the fonts
		loadFontTextures();

		// load the default dialog styles
		loadDialogSkin();
	}

	/**
	 * Both loaders skip work when their atlas is already loaded, so this can be called on every
	 * match start.
	 */
	public void loadMatchTextures ( ) {

		// load the hud textures for the word match scene
		loadMatchHudTextures();

		// load the letters for the word match scene
		loadMatchLettersTextures();
	}

	/**
	 * loads the textures for the _matchLetters_
	 */
	private void loadMatchLettersTextures ( ) {

		// Loaded once and kept; repeated calls return without reloading, and the region fields
		// stay as first set.
		if ( matchLettersTexAtlas == null ) {

			matchLettersTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/matchLetters.atlas"));
			for ( Texture tex : matchLettersTexAtlas.getTextures() ) {
				// Linear filtering keeps the letters smooth when drawn at sizes other than their
				// packed size.
				tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			// findRegions collects every region with this name in index order; it is empty, not
			// null, when none exist.
			matchLetters = matchLettersTexAtlas.findRegions("letters");
		}
	}

	/**
	 * loads all the fonts
	 */
	private void loadFontTextures ( ) {

		// The last argument false keeps the glyphs unflipped for a y-up coordinate system.
		fontHauraSmall = new BitmapFont(Gdx.files.internal("font/font_haura_small.fnt"), Gdx.files.internal("font/font_haura_small.png"), false);
		fontRoboto = new BitmapFont(Gdx.files.internal("font/font_roboto.fnt"), Gdx.files.internal("font/font_roboto.png"), false);
		fontModeschriftBig = new BitmapFont(Gdx.files.internal("font/font_modeschrift_big.fnt"), Gdx.files.internal("font/font_modeschrift_big.png"), false);
		fontModeschriftTitle = new BitmapFont(Gdx.files.internal("font/font_modeschrift_title.fnt"), Gdx.files.internal("font/font_modeschrift_title.png"), false);

		/***** FIX FOR ARTIFACTS *****/
		/** set linear texture filter to view fonts better @see fixFontGlyphsForArtifacts() **/
		fontHauraSmall.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		fontRoboto.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		fontModeschriftBig.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		fontModeschriftTitle.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		fixFontGlyphsForArtifacts(fontHauraSmall);
		fixFontGlyphsForArtifacts(fontRoboto);
		fixFontGlyphsForArtifacts(fontModeschriftBig);
		fixFontGlyphsForArtifacts(fontModeschriftTitle);
	}

	/**
	 * OpenGl ES filtering for bitmap fonts typically filters both u and v
	 * coordinates. Bitmap font glyphs, however, are often clamped to their
	 * bounds. Because of this, glyphs next to the current glyph may bleed into
	 * the current glyph. Solve it by fixing u2 and v2 for each glyph, u2 and v2
	 * are the lower right corner of the current glyph in the texture.
	 * 
	 * @param fontToFix the font to fix the glyphs for
	 */
	private void fixFontGlyphsForArtifacts ( BitmapFont fontToFix ) {

		// The glyph table is split into pages; pages and slots with no glyph are null and must be
		// skipped.
		for ( Glyph[] g : fontToFix.getData().glyphs ) {

			if ( g != null ) {

				for ( Glyph g2 : g ) {
					if ( g2 != null ) {
						// Texture coordinates are normalized, so 0.001 is about one pixel on a
						// 1024-pixel-wide page (0.001 * 1024 = 1.024). The shift is cumulative, so
						// this must run only once per loaded font, or each call shrinks the glyphs
						// again.
						g2.u2 -= 0.001f;
						g2.v2 -= 0.001f;
					}
				}
			}
		}
	}

	/**
	 * loads the default skin and theme for dialogs
	 */
	private void loadDialogSkin ( ) {

		// create skin and register style for window (dialog)
		dialogSkin = new Skin();

		// register font adapters
		dialogSkin.add("titletext", fontRoboto);
		dialogSkin.add("bodytext", fontHauraSmall);

		// register default color for skin
		dialogSkin.add("white", Color.WHITE);

		// The int is a packed RGBA8888 color; the trailing ff makes it fully opaque. The same
		// color is shared by the title and window styles.
		dialogSkin.add("default", new LabelStyle(fontModeschriftTitle, new Color(0x4f2f27ff)));
		dialogSkin.add("title-text", new LabelStyle(fontRoboto, new Color(0x4f2f27ff)));

		// This reads commonDialogBkg, so loadCommonTextures must already have run.
		// initializeTextures keeps that order, and loads the fonts before the skin that references
		// them.
		WindowStyle windowStyle = new WindowStyle(fontModeschriftTitle, new Color(0x4f2f27ff), new Image(commonDialogBkg).getDrawable());

		// This reuses the name "default" from the LabelStyle above. Skin stores resources per
		// type, so the two entries do not replace each other.
		dialogSkin.add("default", windowStyle);
	}

	/**
	 * Store the most common textures to variables so that lookups are
	 * unnecessary
	 */
	private void loadCommonTextures ( ) {

		// load the common tex atlas
		commonTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/common.atlas"));
		for ( Texture tex : commonTexAtlas.getTextures() ) {
			tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}

		// findRegion returns null for a missing name, so a renamed region shows up only where the
		// field is first used.
		commonBkg = commonTexAtlas.findRegion("commonbkg");
		commonDialogBkg = commonTexAtlas.findRegion("commondialogbkg");
		commonStar = commonTexAtlas.findRegion("commonstarbig");
		commonToastBkg = commonTexAtlas.findRegion("commontoastbkg");
		commonLogo = commonTexAtlas.findRegion("gamelogo");
		commonBtnNextPage = commonTexAtlas.findRegions("commonbtnnext");
		commonBtnPrevPage = commonTexAtlas.findRegions("commonbtnprev");
		commonDarkBkg = commonTexAtlas.findRegion("commonbkgdark");

		// The OK button comes from the shared atlas, unlike Yes/No/Cancel, so it stays valid
		// across language switches.
		dialogBtnOk = commonTexAtlas.findRegions("dialogbtnok");
	}

	/**
	 * loads textures for match hud stuff like banners and buttons
	 */
	private void loadMatchHudTextures ( ) {

		// Guard makes loadMatchTextures cheap to call on every match start.
		if ( matchHudTexAtlas == null ) {

			// load the match hud tex atlas
			matchHudTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/matchHud.atlas"));
			for ( Texture tex : matchHudTexAtlas.getTextures() ) {
				tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			matchRoundWoodenBkg = matchHudTexAtlas.findRegion("matchroundwoodenbkg");
			// createPatch needs nine-patch split data on this region in the atlas and throws when
			// it is missing.
			matchSelectAreaNine = matchHudTexAtlas.createPatch("matchselectareanine");
			matchBookBkg = matchHudTexAtlas.findRegion("matchbookbkg");
			matchWordPanelBkg = matchHudTexAtlas.findRegion("matchwordpanelbkg");
			matchBannerBkg = matchHudTexAtlas.findRegion("bkgbottombannerwhiterect");

			matchBtnBackEn = matchHudTexAtlas.findRegions("en_matchbtnback");
			matchBtnBackEs = matchHudTexAtlas.findRegions("es_matchbtnback");
			matchBtnBackPt = matchHudTexAtlas.findRegions("pt_matchbtnback");
			matchBtnBackFr = matchHudTexAtlas.findRegions("fr_matchbtnback");
			matchBtnBackGe = matchHudTexAtlas.findRegions("ge_matchbtnback");

			matchFlagEn = matchHudTexAtlas.findRegion("en_matchflag");
			matchFlagEs = matchHudTexAtlas.findRegion("es_matchflag");
			matchFlagPt = matchHudTexAtlas.findRegion("pt_matchflag");
			matchFlagFr = matchHudTexAtlas.findRegion("fr_matchflag");
			matchFlagGe = matchHudTexAtlas.findRegion("ge_matchflag");
		}
	}

	/**
	 * loads the main menu texture pack and its textures
	 */
	public void loadMainMenuTextures ( ) {

		// Guard makes repeated main menu entries reuse the loaded atlas.
		if ( mainMenuTexAtlas == null ) {

			// load the main menu tex atlas
			mainMenuTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/mainmenu.atlas"));
			for ( Texture tex : mainMenuTexAtlas.getTextures() ) {
				tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			mainMenuOldMan = mainMenuTexAtlas.findRegion("mainmenuoldman");
			mainMenuLangScroll = mainMenuTexAtlas.findRegion("mainmenulangscroll");
			mainMenuBtnRemoveAds = mainMenuTexAtlas.findRegions("mainmenubtnremoveads");

			mainMenuBtnEasyEn = mainMenuTexAtlas.findRegions("en_btnmainmenueasy");
			mainMenuBtnMediumEn = mainMenuTexAtlas.findRegions("en_btnmainmenumed");
			mainMenuBtnHardEn = mainMenuTexAtlas.findRegions("en_btnmainmenuhard");
			mainMenuBtnInsaneEn = mainMenuTexAtlas.findRegions("en_btnmainmenuinsane");

			mainMenuBtnEasyPt = mainMenuTexAtlas.findRegions("pt_btnmainmenueasy");
			mainMenuBtnMediumPt = mainMenuTexAtlas.findRegions("pt_btnmainmenumed");
			mainMenuBtnHardPt = mainMenuTexAtlas.findRegions("pt_btnmainmenuhard");
			mainMenuBtnInsanePt = mainMenuTexAtlas.findRegions("pt_btnmainmenuinsane");

			mainMenuBtnEasyEs = mainMenuTexAtlas.findRegions("es_btnmainmenueasy");
			mainMenuBtnMediumEs = mainMenuTexAtlas.findRegions("es_btnmainmenumed");
			mainMenuBtnHardEs = mainMenuTexAtlas.findRegions("es_btnmainmenuhard");
			mainMenuBtnInsaneEs = mainMenuTexAtlas.findRegions("es_btnmainmenuinsane");

			mainMenuBtnEasyFr = mainMenuTexAtlas.findRegions("fr_btnmainmenueasy");
			mainMenuBtnMediumFr = mainMenuTexAtlas.findRegions("fr_btnmainmenumed");
			mainMenuBtnHardFr = mainMenuTexAtlas.findRegions("fr_btnmainmenuhard");
			mainMenuBtnInsaneFr = mainMenuTexAtlas.findRegions("fr_btnmainmenuinsane");

			mainMenuBtnEasyGe = mainMenuTexAtlas.findRegions("ge_btnmainmenueasy");
			mainMenuBtnMediumGe = mainMenuTexAtlas.findRegions("ge_btnmainmenumed");
			mainMenuBtnHardGe = mainMenuTexAtlas.findRegions("ge_btnmainmenuhard");
			mainMenuBtnInsaneGe = mainMenuTexAtlas.findRegions("ge_btnmainmenuinsane");
		}
	}

	/**
	 * Query for a certain translated texture and return it.
	 * 
	 * @param langType the language to get the texture for
	 * @param texType the texture type, like easy, back or flag
	 * @param regionIndex the index of the texture within its region array
	 * @return the texture for 'langType' and 'texType', or null if not found
	 */
	public AtlasRegion getLanguageTexture ( final WordLanguageType langType, final WordTranslatableTextureType texType, final int regionIndex ) {

		// get the current language
		if ( langType == WordLanguageType.EN ) {

			// Every handled case returns directly; default breaks out, and since later language
			// checks cannot match, control ends at the log below.
			switch ( texType ) {

				case EASY:
					return mainMenuBtnEasyEn.get(regionIndex);

				case MEDIUM:
					return mainMenuBtnMediumEn.get(regionIndex);

				case HARD:
					return mainMenuBtnHardEn.get(regionIndex);

				case INSANE:
					return mainMenuBtnInsaneEn.get(regionIndex);

				case BACK:
					return matchBtnBackEn.get(regionIndex);

				case FLAG:
					return matchFlagEn;

				default:
					break;
			}
		}
		if ( langType == WordLanguageType.PT ) {

			switch ( texType ) {
				case EASY:
					return mainMenuBtnEasyPt.get(regionIndex);

				case MEDIUM:
					return mainMenuBtnMediumPt.get(regionIndex);

				case HARD:
					return mainMenuBtnHardPt.get(regionIndex);

				case INSANE:
					return mainMenuBtnInsanePt.get(regionIndex);

				case BACK:
					return matchBtnBackPt.get(regionIndex);

				case FLAG:
					return matchFlagPt;

				default:
					break;
			}
		}
		if ( langType == WordLanguageType.ES ) {

			switch ( texType ) {
				case EASY:
					return mainMenuBtnEasyEs.get(regionIndex);

				case MEDIUM:
					return mainMenuBtnMediumEs.get(regionIndex);

				case HARD:
					return mainMenuBtnHardEs.get(regionIndex);

				case INSANE:
					return mainMenuBtnInsaneEs.get(regionIndex);

				case BACK:
					return matchBtnBackEs.get(regionIndex);

				case FLAG:
					return matchFlagEs;

				default:
					break;
			}
		}
		if ( langType == WordLanguageType.FR ) {

			switch ( texType ) {
				case EASY:
					return mainMenuBtnEasyFr.get(regionIndex);

				case MEDIUM:
					return mainMenuBtnMediumFr.get(regionIndex);

				case HARD:
					return mainMenuBtnHardFr.get(regionIndex);

				case INSANE:
					return mainMenuBtnInsaneFr.get(regionIndex);

				case BACK:
					return matchBtnBackFr.get(regionIndex);

				case FLAG:
					return matchFlagFr;

				default:
					break;
			}
		}

		if ( langType == WordLanguageType.DE ) {

			switch ( texType ) {
				case EASY:
					return mainMenuBtnEasyGe.get(regionIndex);

				case MEDIUM:
					return mainMenuBtnMediumGe.get(regionIndex);

				case HARD:
					return mainMenuBtnHardGe.get(regionIndex);

				case INSANE:
					return mainMenuBtnInsaneGe.get(regionIndex);

				case BACK:
					return matchBtnBackGe.get(regionIndex);

				case FLAG:
					return matchFlagGe;

				default:
					break;
			}
		}

		// Reached for a language or texture type not handled above; callers receive null and must
		// check it.
		Gdx.app.log(getClass().getName(), "getLanguageTexture: ERROR - Lang / Tex not found: " + langType + "  /  " + texType);

		return null;
	}

	/**
	 * Load the pack containing the sel board texture
	 */
	public void loadSelBoardTextures ( ) {

		// Guard keeps the select-board atlas from being loaded twice.
		if ( selBoardTexAtlas == null ) {

			// load the sel board tex atlas
			selBoardTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/selectboard.atlas"));
			for ( Texture tex : selBoardTexAtlas.getTextures() ) {
				tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			selBoardTopBtnSound = selBoardTexAtlas.findRegions("selboardbtnsound");
			selBoardToast = selBoardTexAtlas.findRegion("selboardtoastbkg");
			selBoardToastUnfinished = selBoardTexAtlas.findRegion("selboardunfineshedtoastbkd");
			selBoardBtnHome = selBoardTexAtlas.findRegions("selboardbtnhome");
			selBoardSmallStar = selBoardTexAtlas.findRegion("selboardsmallstar");
		}

	}

	/**
	 * Load an atlas with all textures that must be translated into one or
	 * several languages.
	 *
	 * @param lang the language we want texts for
	 */
	public void loadCommonLangTextures ( final WordLanguageType lang ) {

		// first dispose old lang textures
		if ( commonLangTexAtlas != null ) {
			// Switching language frees the previous atlas first. Regions taken from it before this
			// call must not be drawn afterwards.
			disposeCommonLangTextures();
		}

		// The language picks the atlas file; DE maps to the "ge" suffix, matching the "ge_" region
		// prefixes in the other packs.
		String fileName = "gfx/packs/";
		if ( lang == WordLanguageType.EN ) {
			fileName += "common_en.atlas";
		}
		if ( lang == WordLanguageType.PT ) {
			fileName += "common_pt.atlas";
		}
		if ( lang == WordLanguageType.ES ) {
			fileName += "common_es.atlas";
		}
		if ( lang == WordLanguageType.FR ) {
			fileName += "common_fr.atlas";
		}
		if ( lang == WordLanguageType.DE ) {
			fileName += "common_ge.atlas";
		}

		// load the common lang tex atlas
		commonLangTexAtlas = new TextureAtlas(Gdx.files.internal(fileName));
		for ( Texture tex : commonLangTexAtlas.getTextures() ) {
			tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}

		// store a link to the extracted textures
		dialogBtnCancel = commonLangTexAtlas.findRegions("dialogbtncancel");
		dialogBtnYes = commonLangTexAtlas.findRegions("dialogbtnyes");
		dialogBtnNo = commonLangTexAtlas.findRegions("dialogbtnno");
	}

	/**
	 * dispose old lang textures
	 */
	private void disposeCommonLangTextures ( ) {

		// The null check lets this be called more than once; clearing the fields keeps stale
		// regions from the freed atlas out of use.
		if ( commonLangTexAtlas != null ) {
			commonLangTexAtlas.dispose();
			commonLangTexAtlas = null;
			dialogBtnCancel = null;
			dialogBtnYes = null;
			dialogBtnNo = null;
		}
	}

}
