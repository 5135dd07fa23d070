/*
 * Shared base for the Robolectric tests. It launches Sr through an ActivityController, drives the
 * paused main looper by hand, and finds dialogs, pages and views by their text. waitFor mixes wall
 * time with looper time because network and image loads finish on other threads. The page helpers
 * depend on order: a menu page has to be open before button can find anything under R.id.menu.
 * After each test the activity is torn down and Glide is reset, so the next launch starts from
 * fresh instances.
 */
package com.zenvano.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvano.lvd.view.PromoCardView;
import com.zenvano.lvd.view.SimpleTextView;
import com.zenvano.lvd.view.StyledButtonView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches Sr as Android would and drives its main looper, dialogs and views. */
abstract class AppTestSupport {
    ActivityController<Sr> controller;
    Sr sr;

    Sr launch() {
        // setup drives the activity through create, start and resume, so onCreate's transaction
        // and tracker are already underway.
        controller = Robolectric.buildActivity(Sr.class).setup();
        sr = controller.get();
        // Runs the work already posted, such as the committed but not yet executed first fragment
        // transaction.
        idle();
        return sr;
    }

    /** Launches Sr and answers the consent form if it asks, so that the main menu shows. */
    Sr launchToMenu() {
        launch();
        // The consent form shows only when no choice is stored; on a later start it does not
        // appear, and this step is skipped.
        if (dialog() != null)
            click(AlertDialog.BUTTON_POSITIVE);
        // The menu appears only after every manager is ready, which can take a network round trip.
        waitFor(() -> page() instanceof Layout.ContentMenuFragment);
        return sr;
    }

    void idle() {
        // Runs only the tasks that are due now; delayed ones need idleFor, which advances the
        // looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds; Glide and Retrofit work
     * on their own threads.
     */
    void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall time; in that span there are at most about 2000 rounds of 16
        // ms each, so looper time can reach roughly 32 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Advancing the clock lets delayed tasks such as fades and timers come due, and the
            // sleep gives background threads time to post their results.
            idleFor(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    AlertDialog dialog() {
        // getLatestDialog may return a dialog that has already been dismissed, or one that is not
        // an AlertDialog, and both count as none here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    void click(int button) {
        // Requires a showing AlertDialog; without one, dialog() is null and this throws, so
        // callers test dialog() first when the dialog is optional.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Taps a view and lets its 150 ms fade-out and the page swap run. */
    void tap(View view) {
        view.performClick();
        // The 300 ms leaves room after the fade for the tasks it queues.
        idleFor(300);
    }

    /** Opens a page of the main menu, as a tap on its button does. */
    Layout.MenuPageFragment openMenuPage(String name) {
        // Waits for the button's label, because the menu can fill in after the fragment is
        // attached.
        waitFor(() -> page() instanceof Layout.ContentMenuFragment && texts(sr.findViewById(R.id.menu)).contains(name));
        // If two buttons share the name, both are tapped.
        for (SimpleTextView button : find(sr.findViewById(R.id.menu), SimpleTextView.class))
            if (button.label.getText().toString().equals(name))
                tap(button);
        // The page counts as open only once its container_layout is visible, not when the fragment
        // is merely attached.
        waitFor(() -> page() instanceof Layout.MenuPageFragment && sr.findViewById(R.id.container_layout).getVisibility() == View.VISIBLE);
        return page();
    }

    StyledButtonView button(String name) {
        // Searches only under R.id.menu and returns the first match, so it needs a page to be
        // showing.
        for (StyledButtonView button : find(sr.findViewById(R.id.menu), StyledButtonView.class))
            if (button.titleText.getText().toString().equals(name))
                return button;
        throw new AssertionError("no button " + name);
    }

    void back() {
        // Goes through Sr's own onBackPressed, so the exit ad logic for an empty back stack runs
        // too.
        sr.onBackPressed();
        idle();
    }

    String balance() {
        // Reads the card rather than the preferences, so it shows what the last showBalance wrote.
        return ((PromoCardView) sr.findViewById(R.id.balance_card)).titleText.getText().toString();
    }

    static SharedPreferences preferences() {
        // The same default preferences that Sr and CoinWallet use, so tests can seed values before
        // launch.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Reads a private field that no call of the app hands out; setField sets a static one. */
    static <T> T field(Class<?> owner, Object target, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a wrong type fails only at the caller's assignment; a null
            // target reads a static field.
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The null target means this works only for static fields.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    <T> T page() {
        // Whatever fragment is in the root container now, cast to the type the caller expects
        // without any check.
        return (T) sr.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Collects text depth-first and skips views that are not visible, empty texts and whole
        // hidden groups; a Dinner page gives Soup, Photos, 4.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Unlike texts, this ignores visibility and returns hidden views as well.
        if (type.isInstance(view))
            out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return out;
    }

    @After
    public void leave() {
        // The controller is null for tests that never launch, such as the parser test; tearing
        // down runs onDestroy, which unregisters the balance listener and releases the tracker.
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
        // After tearDown, Glide.get returns a new instance, so GlideLoader.with builds a new
        // manager on the next launch.
        Glide.tearDown();
    }
}
