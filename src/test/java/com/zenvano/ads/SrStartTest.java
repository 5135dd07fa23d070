/*
 * Robolectric tests of how the Sr activity starts and stops, each beginning with launch() from
 * AppTestSupport. The first follows start-up from ErrorFragment, with the consent form open over
 * it, to the content menu after personalized ads are chosen. The second checks the settings and
 * content held by ConfigManager. The third answers the consent form only after leaving, then
 * launches again and checks that the banner is destroyed on the second leave.
 */
package com.zenvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Start, bundled config, release. README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class SrStartTest extends AppTestSupport {
    @Test
    public void showsTheLoadingScreenThenTheMainMenu() {
        launch();
        assertTrue(page() instanceof Layout.ErrorFragment);
        View message = sr.findViewById(R.id.error_message);
        // The message starts hidden and turns VISIBLE only after the 4000 ms idle below.
        assertEquals(View.INVISIBLE, message.getVisibility());
        // StorageManager and ConfigManager are ready; ConsentManager waits for the form, and
        // AdController, which depends on it, has not started
        assertNotNull(Layout.ConfigManager.instance.getSettings());
        assertNotNull(dialog());
        assertEquals(0, ((ViewGroup) sr.findViewById(R.id.adView_container)).getChildCount());
        idleFor(4000);
        assertEquals(View.VISIBLE, message.getVisibility());
        System.out.println("Loading screen: " + texts(sr.getWindow().getDecorView()));
        System.out.println("Dialog over it: " + texts(dialog().getWindow().getDecorView()));

        // On the stub consent form the positive button is "Personalized ads", so start-up goes on
        // with the PERSONALIZED status.
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> texts(sr.getWindow().getDecorView()).contains("Dinner"));
        Layout.ContentMenuFragment menu = page();
        assertEquals(Layout.ConfigManager.instance.getContent(), menu.getArguments().getSerializable("content"));
        // The final "Ad" is the text the stub AdView gets once its load runs, so this also
        // requires the banner to have loaded.
        assertEquals(Arrays.asList("5", "coins", "2:59:59", "+ Bonus", "Breakfast", "Dinner", "Ad"), texts(sr.getWindow().getDecorView()));
        System.out.println("Main menu: " + texts(sr.getWindow().getDecorView()));
        System.out.println("Dialog over it: " + (dialog() == null ? "none" : texts(dialog().getWindow().getDecorView())));
    }

    @Test
    public void bundledSettingsAndContentComeFromRaw() {
        launch();
        Layout.AppSettings settings = Layout.ConfigManager.instance.getSettings();
        assertEquals("feedback@example.com", settings.feedbackEmail);
        assertEquals(2, settings.mainMenuGridRows);
        assertTrue(settings.enableExitAds);
        assertEquals(12f, settings.requestFrequencyHours, 0f);
        Layout.ContentData content = Layout.ConfigManager.instance.getContent();
        assertEquals("file:///android_asset/images/main.png", content.mainPicture);
        // Index 1 is the second page, which matches the Breakfast, Dinner order of the menu.
        Layout.ContentData.ContentPage dinner = content.content.get(1);
        assertEquals("Dinner", dinner.name);
        assertEquals("Photos", dinner.buttons.get(1).name);
        // Integer.valueOf selects the Object overload of assertEquals for the boxed cost, so a
        // null cost fails the test instead of throwing on unboxing.
        assertEquals(Integer.valueOf(4), dinner.buttons.get(1).cost);
        assertTrue(dinner.buttons.get(1).page.startsWith("https://"));
    }

    @Test
    public void leavingReleasesEveryManager() {
        launch();
        AlertDialog consentForm = dialog();
        leave();
        // the form's answer after leaving reaches no manager
        consentForm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(sr).contains("PERSONALIZED_LAST"));

        // released managers start again with the next Sr, and the stored choice skips the form
        launch();
        waitFor(() -> texts(sr.getWindow().getDecorView()).contains("Dinner"));
        View banner = ((ViewGroup) sr.findViewById(R.id.adView_container)).getChildAt(0);
        // VISIBLE means the stub AdView accepted the app's ad unit id as ca-app-pub-DIGITS/DIGITS;
        // a malformed id would report ERROR_CODE_INVALID_REQUEST and leave the banner GONE.
        assertEquals(View.VISIBLE, banner.getVisibility());
        leave();
        // The banner view was taken before leave(); in the stub, destroy() is what sets a loaded
        // banner back to GONE.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
