/*
 * Supplies the word game's on-screen strings in five languages: EN, PT, ES, FR and DE. Category
 * names, difficulty names and the "unfinished" label follow the language the player chose, read
 * from the shared WordGame's selectedLangType. The rating prompts and first-time level toasts
 * instead follow the device language reported by runtimeManager. Every method reads this state
 * when it is called, so a changed selection shows up on the next call. Unmatched cases fall back
 * in different ways: an empty string, the enum constant's name, "Easy", or English text with a log
 * entry.
 */
package com.selvavex.braingame.manager;

import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.type.WordCategoryType;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordLanguageType;

public class WordTranslationManager {

	
	/**
	 * Shared game object; each method reads its selectedLangType, selectedDiffType or
	 * runtimeManager on every call rather than copying them at construction.
	 */
	private final WordGame wordGame;
	
	public WordTranslationManager(WordGame wordGame){
		this.wordGame = wordGame;
	}
	
	/**
	 * The checks are separate ifs on the same value, so at most one of them matches. A language
	 * outside the five leaves the empty string in place.
	 */
	public String getUnfinishedString(){
		String unfinishedStr = "";
		
		if(wordGame.selectedLangType == WordLanguageType.EN){
			unfinishedStr = "unfinished";
		}
		
		if(wordGame.selectedLangType == WordLanguageType.PT){
			unfinishedStr = "inacabado";
		}
		
		if(wordGame.selectedLangType == WordLanguageType.ES){
			unfinishedStr = "inconcluso";
		}
		
		if(wordGame.selectedLangType == WordLanguageType.FR){
			unfinishedStr = "inachevé";
		}
		
		if(wordGame.selectedLangType == WordLanguageType.DE){
			unfinishedStr = "Unvollendet";
		}
		
		
		return unfinishedStr;
	}
	
	
	/**
	 * Each language block returns from inside its switch. If a category is missing from a switch,
	 * control falls out of that block, and the later language checks cannot match, so it reaches
	 * the enum-name fallback. Example: with DE selected, BODY yields "Körperteile".
	 */
	public String getCategoryNameString(WordCategoryType categoryType){

		if(wordGame.selectedLangType == WordLanguageType.EN){
			switch(categoryType){
			case MISCELLANEOUS:
				return "miscellaneous";

			case ANIMALS:
				return "animals";
				
			case BODY:
				return "body";

			case JOBS:
				return "jobs";
				
			case SPORT:
				return "sport";
				
			case CLOTHES:
				return "clothes";
				
			case FOOD:
				return "food";
			}
		}
		
		if(wordGame.selectedLangType == WordLanguageType.PT){
			switch(categoryType){
			case MISCELLANEOUS:
				return "diversas";

			case ANIMALS:
				return "animais";
				
			case BODY:
				return "corpo";

			case JOBS:
				return "ocupações";
				
			case SPORT:
				return "esporte";
				
			case CLOTHES:
				return "vestuário";
				
			case FOOD:
				return "comida";				
			}
		}
		
		if(wordGame.selectedLangType == WordLanguageType.ES){
			switch(categoryType){
			case MISCELLANEOUS:
				return "diversos";

			case ANIMALS:
				return "animales";
				
			case BODY:
				return "cuerpo";

			case JOBS:
				return "ocupaciones";
				
			case SPORT:
				return "deporte";
				
			case CLOTHES:
				return "ropa";
				
			case FOOD:
				return "comida";				
			}
		}
		
		if(wordGame.selectedLangType == WordLanguageType.FR){
			switch(categoryType){
			case MISCELLANEOUS:
				return "divers";

			case ANIMALS:
				return "animaux";
				
			case BODY:
				return "corps";

			case JOBS:
				return "professions";
				
			case SPORT:
				return "sport";
				
			case CLOTHES:
				return "vêtements";
				
			case FOOD:
				return "nourriture";				
			}
		}
		
		if(wordGame.selectedLangType == WordLanguageType.DE){
			switch(categoryType){
			case MISCELLANEOUS:
				return "vermischt";

			case ANIMALS:
				return "Tiere";
				
			case BODY:
				return "Körperteile";

			case JOBS:
				return "Berufe";
				
			case SPORT:
				return "Sport";
				
			case CLOTHES:
				return "Kleidung";
				
			case FOOD:
				return "Lebensmittel";				
			}
		}
		
		// Reached only when the selected language is none of the five. It returns the raw constant
		// name, such as "ANIMALS", in upper case unlike the translated labels. A null categoryType
		// throws NullPointerException here or in a switch above.
		return categoryType.name();
	}
	
	/**
	 * Both the language and the difficulty come from the game's current selection rather than from
	 * parameters. With FR and INSANE the result is "Fou".
	 */
	public String getDifficultyName(){

		WordLanguageType lang = wordGame.selectedLangType;
		WordDifficultyType diff = wordGame.selectedDiffType;

		if(lang == WordLanguageType.EN){
			// Switching on a null difficulty throws NullPointerException once a language block is
			// entered, so the fallback below is not reached in that case.
			switch(diff){
			case EASY:
				return "Easy";
			case MEDIUM:
				return "Medium";
			case HARD:
				return "Hard";
			case INSANE:
				return "Insane";
			}
		}


		if(lang == WordLanguageType.PT){
			switch(diff){
			case EASY:
				return "Fácil";
			case MEDIUM:
				return "Médio";
			case HARD:
				return "Difícil";
			case INSANE:
				return "Insano";
			}
		}
		
		if(lang == WordLanguageType.ES){
			switch(diff){
			case EASY:
				return "Fácil";
			case MEDIUM:
				return "Medio";
			case HARD:
				return "Difícil";
			case INSANE:
				return "Insano";
			}
		}
		
		if(lang == WordLanguageType.FR){
			switch(diff){
			case EASY:
				return "Facile";
			case MEDIUM:
				return "Moyenne";
			case HARD:
				return "Difficile";
			case INSANE:
				return "Fou";
			}
		}
		
		if(lang == WordLanguageType.DE){
			switch(diff){
			case EASY:
				return "Leicht";
			case MEDIUM:
				return "Mittel";
			case HARD:
				return "Schwer";
			case INSANE:
				return "Verrückt";
			}
		}
		
		// Reached when the language is null or not one of the five, or when the difficulty matches
		// none of the four cases. The caller still gets "Easy", so a label is always shown.
		Gdx.app.log(this.getClass().getName(), "getDifficultyName: ERROR - Diff / Lang not found: " + diff + " / " + lang);
		return "Easy";
	}
	
	/**
	 * Unlike the label methods above, this follows the device language from runtimeManager, not
	 * the player's chosen language. A player who picked German on an English device therefore sees
	 * the English prompt.
	 */
	public String getRateGameText(){
		String s;
		switch(wordGame.runtimeManager.getDeviceLanguage()){
		case EN:
			s = "Do you want to rate the game?";
			break;
		case PT:
			s = "Quer avaliar o jogo?";
			break;
		case DE:
			s = "Möchten Sie das Spiel ein?";
			break;
		case FR:
			s = "Voulez-vous évaluer le jeu?";
			break;
		case ES:
			s = "¿Quieres calificar el juego?";
			break;
		// Any other device language gets the English prompt. The log line prints selectedLangType,
		// not the device language that the switch tested.
		default:
			s = "Do you want to rate the game?";
			Gdx.app.log(this.getClass().getName(), 
					"getRateGameText: ERROR - Rate text not found for lang: " + wordGame.selectedLangType);
			break;
		}
		return s;
	}
	
	/**
	 * Title shown alongside getRateGameText; it uses the same device-language switch and the same
	 * English fallback with logging.
	 */
	public String getRateGameTitle(){
		String s;
		switch(wordGame.runtimeManager.getDeviceLanguage()){
		case EN:
			s = "Rate the game";
			break;
		case PT:
			s = "Avalie o jogo";
			break;
		case DE:
			s = "Bewerten Sie das Spiel";
			break;
		case FR:
			s = "Noter le jeu";
			break;
		case ES:
			s = "Valorar el juego";
			break;
		default:
			s = "Rate the game";
			Gdx.app.log(this.getClass().getName(), 
					"getRateGameTitle: ERROR - Rate text not found for lang: " + wordGame.selectedLangType);
			break;
		}
		return s;
	}
	
	
	/**
	 * For each language this returns exactly the same sentence as the hard and insane toast
	 * methods. The three differ only in the method name written to the log.
	 */
	public String getFirstTimeMediumToastText(){
		String s;
		switch(wordGame.runtimeManager.getDeviceLanguage()){
		case EN:
			s = "This level supports words in all directions.";
			break;
		case PT:
			s = "Este nível suporta palavras em todas as direções.";
			break;
		case DE:
			s = "Dieser Level unterstützt die Worte in alle Richtungen.";
			break;
		case FR:
			s = "Ce niveau prend en charge les mots dans toutes les directions.";
			break;
		case ES:
			s = "Este nivel soporta las palabras en todas las direcciones.";
			break;
		default:
			s = "This level supports words in all directions.";
			Gdx.app.log(this.getClass().getName(), 
					"getFirstTimeMediumToastText: ERROR - Rate text not found for lang: " + wordGame.selectedLangType);
			break;
		}
		return s;
	}
	
	
	
	public String getFirstTimeHardToastText(){
		String s;
		switch(wordGame.runtimeManager.getDeviceLanguage()){
		case EN:
			s = "This level supports words in all directions.";
			break;
		case PT:
			s = "Este nível suporta palavras em todas as direções.";
			break;
		case DE:
			s = "Dieser Level unterstützt die Worte in alle Richtungen.";
			break;
		case FR:
			s = "Ce niveau prend en charge les mots dans toutes les directions.";
			break;
		case ES:
			s = "Este nivel soporta las palabras en todas las direcciones.";
			break;
		default:
			s = "This level supports words in all directions.";
			Gdx.app.log(this.getClass().getName(), 
					"getFirstTimeHardToastText: ERROR - Rate text not found for lang: " + wordGame.selectedLangType);
			break;
		}
		return s;
	}
	
	
	/**
	 * Same device-language mapping and English default as the medium and hard toasts. A null
	 * device language throws NullPointerException at the switch.
	 */
	public String getFirstTimeInsaneToastText(){
		String s;
		switch(wordGame.runtimeManager.getDeviceLanguage()){
		case EN:
			s = "This level supports words in all directions.";
			break;
		case PT:
			s = "Este nível suporta palavras em todas as direções.";
			break;
		case DE:
			s = "Dieser Level unterstützt die Worte in alle Richtungen.";
			break;
		case FR:
			s = "Ce niveau prend en charge les mots dans toutes les directions.";
			break;
		case ES:
			s = "Este nivel soporta las palabras en todas las direcciones.";
			break;
		default:
			s = "This level supports words in all directions.";
			Gdx.app.log(this.getClass().getName(), 
					"getFirstTimeInsaneToastText: ERROR - Rate text not found for lang: " + wordGame.selectedLangType);
			break;
		}
		return s;
	}
	
}
