/*
 * Checks the rate dialog's schedule and its two answers, and that sounds play through the effects
 * pool unless SOUND_ON is false. The dialog is a framework DialogFragment tagged "plain-dialog" in
 * the activity's non-support fragment manager, and its cross and stars are found by their text.
 */
package com.zenvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.util.List;

/** The rate dialog and the sounds. */
@RunWith(RobolectricTestRunner.class)
public class RateAndSoundTest extends AppTestSupport {
    private DialogFragment rateDialog() {
        DialogFragment dialog = (DialogFragment) sr.getFragmentManager().findFragmentByTag("plain-dialog");
        // Null unless the fragment exists and its dialog is showing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private void tapInRateDialog(String text, int index) {
        View view = rateDialog().getDialog().getWindow().getDecorView();
        // index picks the n-th matching view, so "★" with 4 taps the fifth star.
        find(view, android.widget.TextView.class).stream().filter(v -> v.getText().toString().equals(text)).skip(index).findFirst().get().performClick();
        idle();
    }

    @Test
    public void rateDialogComesEveryFifteenNavigationsUntilRated() {
        // Starting at 13, opening a page makes it 14 with no dialog, and back makes it 15, which
        // shows the dialog.
        preferences().edit().putInt("RATE_APP_TRY_COUNT", 13).commit();
        launchToMenu();
        openMenuPage("Dinner");
        assertNull(rateDialog());
        back();
        assertNotNull(rateDialog());
        // the cross asks again 15 navigations later
        tapInRateDialog("✕", 0);
        assertFalse(preferences().getBoolean("RATE_APP_RATED", false));
        for (int navigation = 1; navigation <= 15; navigation++) {
            if (navigation % 2 == 1)
                openMenuPage("Dinner");
            else
                back();
            // After the cross, the dialog shows again only on the fifteenth navigation.
            assertEquals(navigation == 15, rateDialog() != null);
        }
        // five stars: rated for good, and the store page opens
        tapInRateDialog("★", 4);
        assertTrue(preferences().getBoolean("RATE_APP_RATED", false));
        // Five stars opens the app's store page with a view intent.
        assertEquals("market://details?id=com.zenvano.ads", shadowOf(sr).getNextStartedActivity().getDataString());
    }

    @Test
    public void soundsLoadFromAssetsAndPlayOnlyWhenSoundIsOn() throws IOException {
        launchToMenu();
        Layout.SoundPlayer.load(sr);
        // The private static pool is read so that ShadowSoundPool's record of played sounds can be
        // counted.
        SoundPool effects = field(Layout.SoundPlayer.class, null, "effectsPool");
        List<?> played = field(ShadowSoundPool.class, shadowOf(effects), "playedSounds");
        // The baseline covers any sounds played during launch and loading.
        int before = played.size();
        openMenuPage("Dinner");
        // 5 coins are enough for Photos at 4, so the wallet spends and plays the spend sound once.
        tap(button("Photos"));
        assertEquals(before + 1, played.size());

        leave();
        preferences().edit().putBoolean("SOUND_ON", false).commit();
        launchToMenu();
        openMenuPage("Dinner");
        tap(button("Photos"));
        // With sound off, buying Photos on the new launch adds no play to the count.
        assertEquals(before + 1, played.size());
    }
}
