/*
 * Catalogue of purchasable in-app items, each carrying a numeric code, an Apple product id and the
 * features it unlocks. Lookups map store identifiers back to a constant: Google and Amazon SKUs
 * are matched against the constant name, Apple ids against appleProductId, each returning null
 * when nothing matches.
 */
package com.selvavex.braingame.model.type;

/**
 * The lowercase constant name is itself the SKU matched by fromGoogleSku and fromAmazonSku.
 */
public enum WordIapPurchasableItemType {
	word_remove_ads_v1			(28281, "com.selvavex.braingame.removeads",
			new WordIapUnlockableFeatureType[] {
					WordIapUnlockableFeatureType.REMOVE_ADS
			});
	
	public final int googleNumericCode;
	public final String appleProductId;
	public final WordIapUnlockableFeatureType[] containedFeatures;
	
	private WordIapPurchasableItemType(int numericCode, String appleProductId, WordIapUnlockableFeatureType[] containedFeatures) {
		this.googleNumericCode = numericCode;
		this.appleProductId = appleProductId;
		this.containedFeatures = containedFeatures;
	}
	
	public static WordIapPurchasableItemType fromName(String iapTypeName) {
		WordIapPurchasableItemType retElem = null;
		for (WordIapPurchasableItemType elems : WordIapPurchasableItemType.values()) {
			if (elems.name().equals(iapTypeName)) {
				retElem = elems;
				break;
			}
		}
		return retElem;
	}
	
	/**
	 * Linear scan by identity, which is enough because enum constants are singletons.
	 */
	public boolean containsFeature(WordIapUnlockableFeatureType featureType) {
		boolean found = false;
		for (WordIapUnlockableFeatureType feat : containedFeatures) {
			if (feat == featureType) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public static WordIapPurchasableItemType fromAppleId(String appleProdId) {
		WordIapPurchasableItemType type = null;
		for (WordIapPurchasableItemType iapElem : WordIapPurchasableItemType.values()) {
			// appleProductId is the receiver, so a null appleProdId just yields no match.
			if (iapElem.appleProductId.equals(appleProdId)) {
				type = iapElem;
				break;
			}
		}
		return type;
	}
	
	public static WordIapPurchasableItemType fromGoogleSku(String googleSku) {
		return fromName(googleSku);
	}
	
	public static WordIapPurchasableItemType fromAmazonSku(String amazonSku) {
		return fromName(amazonSku);
	}
}
