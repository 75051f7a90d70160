/*
 * Android in-app purchase runtime in which initialize only stores the game reference, refreshing
 * and restoring do nothing, buyPurchasableItem returns false without starting a purchase, and an
 * item's identifier is its enum constant name.
 */
package com.selvavex.braingame.managers;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.runtime.WordIapRuntime;
import com.selvavex.braingame.model.type.WordIapPurchasableItemType;

public class WordIapRuntimeImplAndroid extends WordIapRuntime {

    @Override
    public void initialize(final WordGame wordGame) {
        this.wordGame = wordGame;
    }

    @Override
    public void onPointThatCanRefreshPurchases() {
    }

    @Override
    protected String getPurchasableIdentifier(final WordIapPurchasableItemType purchasableItemType) {
        return purchasableItemType.name();
    }

    @Override
    public boolean buyPurchasableItem(WordIapPurchasableItemType purchasableItemType) {
        return false;
    }

    @Override
    public void restorePurchases() {

    }
}
