/*
 * Robolectric tests that run the whole game through WordAndroidHost. Each test first calls start,
 * which builds a host and runs frames until the main menu shows. Helpers then tap widgets by name,
 * solve boards with WordBoardSolver and wait for screens. Results are read from the game's
 * managers, Android shadows, FlurryAgent's static counters and private fields reached by
 * reflection. Writing old timestamps into those fields stands in for waiting out real time.
 */
package com.selvavex.braingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.amazon.device.ads.AdLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.manager.WordAdsManager;
import com.selvavex.braingame.manager.WordPrefsManager;
import com.selvavex.braingame.managers.WordAdsRuntimeImplAndroid;
import com.selvavex.braingame.model.type.AppStoreType;
import com.selvavex.braingame.model.type.WordIapPurchasableItemType;
import com.selvavex.braingame.model.type.WordLanguageType;
import com.selvavex.braingame.model.type.WordScreenType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Banners, interstitials, remove-ads, rating prompt, analytics and platform queries. */
@RunWith(RobolectricTestRunner.class)
public class WordAdsAndPlatformTest {

    /**
     * Passed to processOwnedItems as the owned purchases, which grants remove-ads.
     */
    private static final List<WordIapPurchasableItemType> REMOVE_ADS = Collections.singletonList(WordIapPurchasableItemType.word_remove_ads_v1);
    /**
     * A fresh host is built by start in every test, so no game state carries over between tests.
     */
    private WordAndroidHost host;

    @Before
    public void resetFlurry() {
        // These counters are static, so without this reset they would carry values from earlier
        // tests run in the same JVM.
        FlurryAgent.startedSessions = 0;
        FlurryAgent.endedSessions = 0;
        FlurryAgent.loggedEvents.clear();
    }

    @Test
    public void bannerShowsOnlyDuringAMatch() {
        start();
        assertBanners(false, false);
        openEasyList();
        assertBanners(false, false);
        openBoard("1");
        // Gives the match screen time to show and load its banner before visibility is checked.
        host.runFor(1.5);
        assertBanners(true, false);
        assertEquals(1, banner(AdLayout.class).getLoadCount()); // refreshed once, not every frame
        host.back();
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        assertBanners(false, false);

        // The activity's pause, resume and destroy (back key on the main menu) reach the AdMob view.
        AdView adMob = banner(AdView.class);
        host.pause();
        assertTrue(adMob.isPaused());
        host.resume();
        assertFalse(adMob.isPaused());
        // The first back leaves the board list for the main menu; the second, on the main menu,
        // exits the app.
        host.back();
        host.back();
        assertTrue(host.exited() && adMob.isDestroyed());
    }

    @Test
    public void interstitialAfterAFinishedBoardThenThrottled() throws Exception {
        start();
        openEasyList();
        finishBoard("1");
        // A first finished board brings no rating dialog, so the interstitial is free to show.
        assertFalse(host.screen().contains("dialogbtnyes"));
        assertEquals(1, adMobAd().getShowCount()); // AdMob has priority
        assertEquals(0, amazonAd().getShowCount());
        finishBoard("2");
        // Amazon is loaded and ready after the second board, yet no second show follows, because
        // the throttle window has not passed.
        assertTrue(amazonAd().isReady());
        assertEquals(1, shows());
    }

    @Test
    public void ownedRemoveAdsItemRemovesBannersAndInterstitials() throws Exception {
        start();
        // No store has purchases: the button stays hidden and ads are on.
        assertFalse(host.game().runtimeManager.hasIapImplemented());
        assertFalse(host.screen().contains("mainmenubtnremoveads"));
        assertFalse(host.game().adsManager.isAdsRemoved());

        // The purchase change only reaches the ads manager on the next frame, hence the frame call
        // before checking.
        host.game().databaseManager.processOwnedItems(REMOVE_ADS);
        host.frame();
        assertTrue(host.game().adsManager.isAdsRemoved());
        openEasyList();
        finishBoard("1");
        assertEquals(0, shows());
        openBoard("2");
        host.runFor(1.5);
        assertBanners(false, false);
        // No banner space: the word panel sits on the bottom edge.
        assertEquals(0f, ((Actor) field(host.game().getScreen(), "bottomBannerPanel")).getHeight(), 0f);
        assertTrue(((Actor) field(host.game().getScreen(), "scrollWordContainer")).getY() < 2f);
    }

    @Test
    public void adRules() throws Exception {
        start();
        // Banners: AdMob first for 58 s after showBanner though Amazon has loaded, then Amazon.
        WordAdsRuntimeImplAndroid ads = (WordAdsRuntimeImplAndroid) host.game().runtimeManager.getAdsRuntime();
        ads.showBanner();
        // The window must lie in (57000, 58000] ms, which allows for the few milliseconds spent
        // between showBanner and this read.
        long priorityMs = (Long) field(ads, "forceAdMobUntilMs") - System.currentTimeMillis();
        assertTrue(priorityMs > 57000 && priorityMs <= 58000);
        assertBanners(true, false);
        // Moving the deadline just into the past stands in for the 58 s passing; refreshBanners
        // then switches to Amazon, and the frame applies the visibility change.
        setField(ads, "forceAdMobUntilMs", System.currentTimeMillis() - 1); // 58 s later
        ads.refreshBanners();
        host.frame();
        assertBanners(false, true);
        ads.hideBanner();
        assertBanners(false, false);
        // Showing again after hiding restarts the AdMob window, so AdMob is back in front.
        ads.showBanner();
        assertBanners(true, false);

        // Interstitials: 180 s apart, 1.4 times that (252 s) before 5 finished boards.
        WordAdsManager manager = host.game().adsManager;
        assertTrue(adMobAd().isLoaded() && amazonAd().isReady());
        // 250 s is past the 180 s gap but short of the 252 s gap that applies before 5 finished
        // boards, so nothing shows.
        setField(manager, "lastShownInterstitialMs", System.currentTimeMillis() - 250_000);
        manager.showInterstitialIfApplicable();
        assertEquals(0, shows());
        // With 5 finished boards the 180 s gap applies, and 250 s passes it.
        setFinishedBoards(5);
        manager.showInterstitialIfApplicable();
        assertEquals(1, adMobAd().getShowCount());
        manager.showInterstitialIfApplicable(); // Amazon is ready, but too soon
        setField(manager, "lastShownInterstitialMs", System.currentTimeMillis() - 170_000);
        manager.showInterstitialIfApplicable();
        assertEquals(1, shows());
        // 190 s passes the 180 s gap, and this time the Amazon unit is the one shown.
        setField(manager, "lastShownInterstitialMs", System.currentTimeMillis() - 190_000);
        manager.showInterstitialIfApplicable();
        assertEquals(1, amazonAd().getShowCount());

        // Remove-ads read: cached 2 min; read again on a purchase change or within 2 min of pressing remove-ads.
        host.game().databaseManager.processOwnedItems(REMOVE_ADS);
        assertFalse(manager.isAdsRemoved()); // cached; the change is posted to the next frame
        host.frame();
        assertTrue(manager.isAdsRemoved());
        // Pressing remove-ads 3 min ago is outside the 2 min window, so the cached "removed"
        // answer survives the wipe.
        host.game().lastPressedRemoveAdsMs = System.currentTimeMillis() - 3 * 60_000;
        host.game().databaseManager.processOwnedItems(null); // wiped without notice
        assertTrue(manager.isAdsRemoved());
        // 1 min ago is inside the window, so the next read goes back to the store data and finds
        // no purchase.
        host.game().lastPressedRemoveAdsMs = System.currentTimeMillis() - 60_000;
        assertFalse(manager.isAdsRemoved());
    }

    @Test
    public void ratingPromptAfterTheFifthFinishedBoard() throws Exception {
        start();
        // Stored as 4, so finishing the next board makes the count 5.
        setFinishedBoards(4); // this one is the fifth
        openEasyList();
        finishBoard("1");
        assertTrue(host.screen().contains("dialogbtnyes"));
        assertEquals(0, shows()); // the prompt instead of an interstitial
        host.tapOn("dialogbtnyes");
        assertStorePageOpened();
        // Answering Yes marks rating finished, which is what stops all later prompts.
        assertTrue(host.game().prefsManager.isRatingFinished());
        assertFalse(host.screen().contains("dialogbtnyes"));
    }

    @Test
    public void ratingSchedule() {
        start();
        setFinishedBoards(4);
        assertFalse(promptAfterAFinish());
        setFinishedBoards(5);
        assertTrue(promptAfterAFinish());
        host.tapOn("dialogbtnno");
        assertFalse(promptAfterAFinish()); // put off just now
        // After one "later" the wait is 99 h: 98 h ago is too soon, and 100 h ago is enough.
        remindLaterHoursAgo(98);
        assertFalse(promptAfterAFinish());
        remindLaterHoursAgo(100);
        assertTrue(promptAfterAFinish());
        host.tapOn("dialogbtnno");
        remindLaterHoursAgo(100);
        assertTrue(promptAfterAFinish()); // 2 "later"s: still 99 h
        host.tapOn("dialogbtnno");
        remindLaterHoursAgo(100);
        assertFalse(promptAfterAFinish()); // 3 "later"s: 198 h
        remindLaterHoursAgo(199);
        assertTrue(promptAfterAFinish());
        host.tapOn("dialogbtnyes");
        assertStorePageOpened();
        remindLaterHoursAgo(1000);
        assertFalse(promptAfterAFinish()); // never again after Yes
    }

    @Test
    public void analyticsSessionAndScreenViews() {
        start();
        assertEquals(1, FlurryAgent.startedSessions);
        assertEquals(0, FlurryAgent.endedSessions);
        openEasyList();
        openBoard("1");
        host.runFor(0.5);
        // One event per screen in the order visited; the match screen's event includes its
        // difficulty.
        assertEquals(Arrays.asList("MainMenu", "SelectBoard", "Match_EASY"), FlurryAgent.loggedEvents);
        // Pausing ends the Flurry session, and resuming opens a new one, so two sessions are
        // started in all.
        host.pause();
        assertEquals(1, FlurryAgent.endedSessions);
        host.resume();
        assertEquals(2, FlurryAgent.startedSessions);
    }

    @Test
    public void platformQueries() {
        start();
        WordRuntimeManager runtime = host.game().runtimeManager;
        assertTrue(runtime.hasInternetConnection());
        // With no active network the activity reports no connection.
        shadowOf((ConnectivityManager) host.activity().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(runtime.hasInternetConnection());
        assertEquals(1, runtime.getAppVersion());

        // The store from the installer package.
        PackageManager packages = host.activity().getPackageManager();
        String app = host.activity().getPackageName();
        // No installer recorded counts as a locally installed APK.
        assertEquals(AppStoreType.ANDROID_LOCALLY_INSTALLED_APK, runtime.getAppStoreType());
        packages.setInstallerPackageName(app, "com.android.vending");
        assertEquals(AppStoreType.ANDROID_STORE_GOOGLE_PLAY, runtime.getAppStoreType());
        packages.setInstallerPackageName(app, "com.amazon.venezia");
        assertEquals(AppStoreType.ANDROID_STORE_AMAZON, runtime.getAppStoreType());
        // Any installer other than the two store packages falls back to the local APK type.
        packages.setInstallerPackageName(app, "org.example.sideloader");
        assertEquals(AppStoreType.ANDROID_LOCALLY_INSTALLED_APK, runtime.getAppStoreType());

        // Device language; one the game lacks gives English.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals(WordLanguageType.PT, runtime.getDeviceLanguage());
            Locale.setDefault(Locale.GERMANY);
            assertEquals(WordLanguageType.DE, runtime.getDeviceLanguage());
            Locale.setDefault(Locale.JAPAN);
            assertEquals(WordLanguageType.EN, runtime.getDeviceLanguage());
        } finally {
            Locale.setDefault(saved);
        }

        // A phone: no Insane button.
        assertFalse(runtime.isTablet());
        assertFalse(host.screen().contains("btnmainmenuinsane"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletShowsInsane() {
        start();
        assertTrue(host.game().runtimeManager.isTablet());
        assertTrue(host.screen().contains("en_btnmainmenuinsane"));
    }

    // ---------------------------------------------------------------------------------------------

    private void start() {
        host = new WordAndroidHost();
        // Fails the test if the main menu has not appeared within the limit of 10.
        assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 10));
    }

    private void openEasyList() {
        host.tapOn("btnmainmenueasy");
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
    }

    private void openBoard(String number) {
        // Board buttons are found by their label text, so board "1" is the widget named Label "1".
        host.tapOn("Label \"" + number + "\"");
        assertTrue(host.runUntilScreen(WordScreenType.MATCH, 5));
    }

    /** From the Easy list: opens the board, drags each of its words, then waits out the star flight. */
    private void finishBoard(String number) {
        openBoard(number);
        WordBoardSolver.swipeAllWords(host);
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 8));
        host.runFor(1.6);
    }

    /**
     * As if board 11 was just finished (its star pending), the Easy list opens from the main menu;
     * board 11 is on the next page, so the prompt (or interstitial) comes without the star flight.
     */
    private boolean promptAfterAFinish() {
        if (host.screenType() != WordScreenType.MAIN_MENU) {
            host.back();
            assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 5));
        }
        host.game().matchEndedAnimationPendingBoardSeqNum = 11;
        openEasyList();
        return host.screen().contains("dialogbtnyes");
    }

    private void remindLaterHoursAgo(long hours) {
        host.game().databaseManager.setPrefsInt("WORD_APP_LAST_REMIND_ME_LATER", System.currentTimeMillis() - hours * 3600_000L);
    }

    private void setFinishedBoards(int n) {
        host.game().databaseManager.setPrefsInt(WordPrefsManager.WORD_NUMBER_OF_MATCHES_FINISHED, n);
    }

    private void assertStorePageOpened() {
        Intent intent = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.selvavex.braingame", intent.getDataString());
    }

    private <T extends View> T banner(Class<T> type) {
        // Returns the first root-layout child of the requested type and throws an AssertionError
        // when none is present.
        for (int i = 0; i < host.activity().rootLayout.getChildCount(); i++) {
            if (type.isInstance(host.activity().rootLayout.getChildAt(i))) {
                return type.cast(host.activity().rootLayout.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the root layout");
    }

    private void assertBanners(boolean adMobShown, boolean amazonShown) {
        // A hidden banner must be GONE rather than INVISIBLE, so it takes no layout space.
        assertEquals("AdMob", adMobShown ? View.VISIBLE : View.GONE, banner(AdView.class).getVisibility());
        assertEquals("Amazon", amazonShown ? View.VISIBLE : View.GONE, banner(AdLayout.class).getVisibility());
    }

    /** The interstitial stand-ins inside the game's units: AdMob first, then Amazon. */
    private Object interstitial(int unit) throws Exception {
        // Indexes follow the order in which units were added to the interstitial manager: 0 is
        // AdMob, 1 is Amazon.
        List<?> units = (List<?>) field(field(host.game().runtimeManager.getAdsRuntime(), "interstitialManager"), "interstitialOptions");
        // Read straight from the unit's field, which stays null until that unit's first preload
        // builds the ad.
        return field(units.get(unit), "interstitialAd");
    }

    private InterstitialAd adMobAd() throws Exception {
        return (InterstitialAd) interstitial(0);
    }

    private com.amazon.device.ads.InterstitialAd amazonAd() throws Exception {
        return (com.amazon.device.ads.InterstitialAd) interstitial(1);
    }

    private int shows() throws Exception {
        return adMobAd().getShowCount() + amazonAd().getShowCount();
    }

    private static Field declared(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(Object o, String name) throws Exception {
        return declared(o, name).get(o);
    }

    private static void setField(Object o, String name, long value) throws Exception {
        // setLong works only on long fields, such as the millisecond timestamps set in these
        // tests.
        declared(o, name).setLong(o, value);
    }
}
