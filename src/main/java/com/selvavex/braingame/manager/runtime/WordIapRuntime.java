package com.selvavex.braingame.manager.runtime;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.model.type.WordIapPurchasableItemType;

/**
 * Base for platform purchase backends. initialize is expected to keep the game in wordGame.
 * Nothing here sets isInitialized, so it stays false unless a subclass sets it;
 * isRestoringPurchase likewise starts false.
 */
public abstract class WordIapRuntime {

    public boolean isInitialized = false;
    protected WordGame wordGame = null;
    protected boolean isRestoringPurchase = false;

    /**
     * Initialize the implementation specific in-app purchase system, if any
     */
    public abstract void initialize(final WordGame wordGame);

    /**
     * Called on any point where purchases could be refreshed
     */
    public abstract void onPointThatCanRefreshPurchases();

    /**
     * Obtain the implementation specific identifier of a purchasable item, given an
     * internal item type
     *
     * @param purchasableItemType internal item type
     * @return implementation specific identifier of the purchasable item
     */
    protected abstract String getPurchasableIdentifier(final WordIapPurchasableItemType purchasableItemType);

    /**
     * Perform a given item purchase
     *
     * @param purchasableItemType target item to purchase
     */
    public abstract boolean buyPurchasableItem(final WordIapPurchasableItemType purchasableItemType);

    /**
     * Restore user purchases, if any is available
     */
    public abstract void restorePurchases();

}
