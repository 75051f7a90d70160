/*
 * Word categories with numeric ids, plus two linear lookups that return the constant matching an
 * exact, case-sensitive name or an id, or null when nothing matches.
 */
package com.selvavex.braingame.model.type;

public enum WordCategoryType {
	MISCELLANEOUS	(0),
	ANIMALS			(1),
	BODY			(2),
	JOBS			(3),
	SPORT			(4),
	CLOTHES			(5),
	FOOD			(6);
	
	public final int categoryId;
	
	private WordCategoryType(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public static WordCategoryType fromName(String categoryName) {
		WordCategoryType retElem = null;
		for (WordCategoryType elems : WordCategoryType.values()) {
			if (elems.name().equals(categoryName)) {
				retElem = elems;
				break;
			}
		}
		return retElem;
	}
	
	/**
	 * Ids happen to equal declaration order here, but the lookup compares categoryId, not ordinal.
	 */
	public static WordCategoryType fromId(int categoryId) {
		WordCategoryType retElem = null;
		for (WordCategoryType elems : WordCategoryType.values()) {
			if (elems.categoryId == categoryId) {
				retElem = elems;
				break;
			}
		}
		return retElem;
	}
}
