/*
 * Checks coins and ads end to end through Sr: the periodic free coins and countdown, the rewarded
 * video bonus, how often interstitials show, the ad shown on returning after a delay, retries of
 * failed ad loads, and how the consent choice shapes the ad request. The static counters in
 * AdController and ActivityWatcher are set by reflection so that each case starts from known
 * values. Interstitials are counted across all shown dialogs by the text "Interstitial ad", so the
 * count only grows within a test.
 */
package com.zenvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.zenvano.lvd.view.PromoCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Free and rewarded coins, interstitials, the bonus button and consent. */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndAdsTest extends AppTestSupport {
    @Test
    public void periodCoinsComeAtStartAndWhileOpen() {
        // A deadline of 1 ms after the epoch is long past, so the check at start pays out: 5 start
        // coins plus 3 gives 8.
        preferences().edit().putLong("ADD_COINS_TIME", 1).commit();
        launchToMenu();
        assertEquals("8", balance());
        // After paying, the next deadline is set in the future.
        assertTrue(preferences().getLong("ADD_COINS_TIME", 0) > System.currentTimeMillis());

        // the deadline passes while the app is open: a tick checks the period within 5 s, and the
        // countdown shows the new deadline two ticks after that
        preferences().edit().putLong("ADD_COINS_TIME", 1).commit();
        idleFor(8000);
        // 8 + 3 = 11, so the second payment adds to the balance and does not reset it.
        assertEquals("11", balance());
        String countdown = ((PromoCardView) sr.findViewById(R.id.balance_card)).subtitle.getText().toString();
        // 2:59 and some seconds means the new deadline is about three hours after the payment.
        assertTrue(countdown, countdown.matches("2:59:[0-5]\\d"));
    }

    @Test
    public void bonusButtonShowsARewardedVideoThatPaysWhenWatched() {
        launchToMenu();
        PromoCardView card = sr.findViewById(R.id.balance_card);
        // The button shows up only some time after launch, so the test waits.
        waitFor(() -> card.adButton.getVisibility() == View.VISIBLE);

        card.adButton.performClick();
        // Declining the offer spends nothing and leaves the button usable, so the second click
        // asks again.
        click(AlertDialog.BUTTON_NEGATIVE);
        card.adButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // The button hides while the video is showing.
        assertEquals(View.INVISIBLE, card.adButton.getVisibility());
        // closed early: no coins
        click(AlertDialog.BUTTON_NEGATIVE);
        // 5 is the untouched start balance.
        assertEquals("5", balance());

        // The button comes back for another video.
        waitFor(() -> card.adButton.getVisibility() == View.VISIBLE);
        card.adButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // Watched to the end this time, so 5 + 2 = 7.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("7", balance());
    }

    private int interstitials() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (texts(dialog.getWindow().getDecorView()).contains("Interstitial ad"))
                shown++;
        return shown;
    }

    @Test
    public void interstitialShowsOnTheFirstAndEveryFifthNavigation() {
        launchToMenu();
        // The counter is static, so it is zeroed to give the expected counts below a known start.
        setField(Layout.AdController.class, "showCount", 0);
        waitFor(() -> texts(sr.findViewById(R.id.menu)).contains("Dinner"));
        // The counts after each of six navigations: the first shows one, the next four show
        // nothing, and the sixth, five after the first, shows the second.
        int[] expected = {1, 1, 1, 1, 1, 2};
        for (int navigation = 0; navigation < expected.length; navigation++) {
            if (navigation % 2 == 0)
                openMenuPage("Dinner");
            else
                back();
            assertEquals(expected[navigation], interstitials());
            // Whatever dialog is open is dismissed before the next navigation.
            if (dialog() != null)
                click(AlertDialog.BUTTON_POSITIVE);
        }
        // back on the main menu: leaving shows the exit ad
        back();
        // 3 = two interstitials plus the exit ad, which carries the same text.
        assertEquals(3, interstitials());
        assertTrue(sr.isFinishing());
    }

    @Test
    public void returningAfterTheDelayShowsAnInterstitial() {
        launchToMenu();
        controller.pause().stop();
        // The two stop times, 59 s and 61 s back, bracket a 60 s threshold: the first return shows
        // nothing and the second shows one.
        setField(Layout.AdController.ActivityWatcher.class, "lastStopTime", System.currentTimeMillis() - 59000);
        controller.start().resume();
        assertEquals(0, interstitials());
        controller.pause().stop();
        setField(Layout.AdController.ActivityWatcher.class, "lastStopTime", System.currentTimeMillis() - 61000);
        controller.start().resume();
        assertEquals(1, interstitials());
    }

    @Test
    public void failedLoadsAreRetriedAfterFiveSecondsUntilDestroyed() {
        // A standalone AdManager, separate from the controller's, so only its own retry is on the
        // looper.
        Layout.AdManager ads = new Layout.AdManager(RuntimeEnvironment.getApplication());
        ads.init("", true);
        ads.loadInterstitial("not-an-ad-unit");
        idle();
        // The failed load's retry is posted exactly 5000 ms ahead on the main looper.
        assertEquals(SystemClock.uptimeMillis() + 5000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        ads.destroy();
        // After destroy, a minute of looper time passes and nothing is left queued, so no retry
        // chain survives.
        idleFor(60000);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    private AdRequest adRequest() {
        // The request is reached through two private fields, the controller's adManager and that
        // manager's adRequest.
        Object adManager = field(Layout.AdController.class, Layout.AdController.instance, "adManager");
        return field(Layout.AdManager.class, adManager, "adRequest");
    }

    @Test
    public void nonPersonalizedChoiceAsksForNonPersonalizedAds() {
        launch();
        // The negative answer is the non-personalized choice; it adds the "npa" extra with "1" and
        // is stored for the next start.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", adRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertTrue(preferences().contains("PERSONALIZED_LAST"));
    }

    @Test
    public void personalizedChoiceIsKeptForTheNextStart() {
        launch();
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(adRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        // Tearing down and launching again makes the new activity read the stored choice instead
        // of asking.
        leave();
        launch();
        assertNull(dialog());
        assertTrue(Layout.ConsentManager.instance.isPersonalized());
        assertTrue(preferences().getBoolean("PERSONALIZED_LAST", false));
    }
}
