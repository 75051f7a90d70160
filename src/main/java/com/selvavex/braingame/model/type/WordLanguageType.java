/*
 * Board languages with display names and an enabled flag. fromName finds a constant by exact name,
 * and getNextValidLang cycles forward or backward through declaration order, wrapping at both ends
 * and skipping disabled languages.
 */
package com.selvavex.braingame.model.type;

public enum WordLanguageType {
	EN("English", true),
	PT("Portugu\u00eas", true),
	DE("Deutsch", false),
	FR("Fran\u00e7ais", true),
	ES("Espa\u00f1ol", true);
	
	public final String languageName;
	public final boolean enabledLang;
	
	private WordLanguageType(String languageName, boolean enabledLang) {
		this.languageName = languageName;
		this.enabledLang = enabledLang;
	}
	
	public static WordLanguageType fromName(String langTypeName) {
		WordLanguageType retElem = null;
		for (WordLanguageType elems : WordLanguageType.values()) {
			if (elems.name().equals(langTypeName)) {
				retElem = elems;
				break;
			}
		}
		return retElem;
	}
	
	/**
	 * Steps one position before checking, so currentLang comes back only after a full cycle finds
	 * no other enabled language.
	 */
	public static WordLanguageType getNextValidLang(WordLanguageType currentLang, boolean prevLang) {
		int langIndex = currentLang.ordinal();
		
		// The loop will change the index so that only enabled languages will be taken in account
		int changeParam = (prevLang) ? -1 : 1;
		langIndex += changeParam;
		if (langIndex >= values().length) langIndex = 0;
		if (langIndex < 0) langIndex = values().length-1;
		// Example: from PT going forward, index 2 is DE, which is disabled, so the loop steps on
		// to FR; from ES forward the index wraps to 0, giving EN.
		while (!values()[langIndex].enabledLang) {
			langIndex += changeParam;
			if (langIndex >= values().length) langIndex = 0;
			if (langIndex < 0) langIndex = values().length-1;
		}
		return values()[langIndex];
	}
}
