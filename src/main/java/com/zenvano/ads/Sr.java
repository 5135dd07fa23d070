/*
 * Starts the app. It shows a Layout.ErrorFragment in the root container while a CompletionTracker
 * runs the storage, config, consent and ad managers. Once the tracker calls back, onManagersReady
 * swaps in the main menu built from the config content and wires the balance card to CoinWallet,
 * the coin timer and the ad reward. From then on, every back stack push or pop may show an
 * interstitial or the rate dialog. CoinWallet and PurchaseStore keep their state in shared
 * preferences, so every instance reads the same values.
 */
package com.zenvano.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.zenvano.lvd.view.PromoCardView;

import java.io.IOException;
import java.util.Locale;

/**
 * The app's start: shows the loading screen while the managers start, then the main menu under
 * the coin balance card.
 */
public class Sr extends FragmentActivity {
    /**
     * Preference key shared by CoinWallet and the change listener; the tests seed and read the
     * same "BALANCE" key.
     */
    private static final String BALANCE = "BALANCE";

    /**
     * Owns the four manager tasks from onCreate until onDestroy releases them.
     */
    private Layout.CompletionTracker tracker;
    private PromoCardView balanceCard;
    private CoinWallet wallet;
    private Layout.RateDialogHelper rateDialogHelper;
    // Shared preferences hold their listeners weakly, so this one is kept here
    private final SharedPreferences.OnSharedPreferenceChangeListener balanceListener = (preferences, key) -> {
        // Other keys in the default preferences, such as the coin timer's, are ignored; only a
        // balance write refreshes the card.
        if (BALANCE.equals(key))
            showBalance();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr);
        balanceCard = findViewById(R.id.balance_card);
        // A failure to load sounds is only logged, so startup goes on to the fragments and
        // managers.
        try {
            Layout.SoundPlayer.load(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A plain commit is allowed here because onCreate runs before any state is saved; this
        // placeholder has no back stack entry, so it never counts as a navigation.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, new Layout.ErrorFragment()).commit();
        // Only changes to the back stack reach onNavigated, so the two root replaces in this
        // class, which add no entry, never do.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onNavigated);
        tracker = new Layout.CompletionTracker(this);
        // The managers are registered before start, and start receives the callback that builds
        // the menu; the tests show that the consent answer must come first.
        tracker.addTask(Layout.StorageManager.instance);
        tracker.addTask(Layout.ConfigManager.instance);
        tracker.addTask(Layout.ConsentManager.instance);
        tracker.addTask(Layout.AdController.instance);
        tracker.start(this::onManagersReady);
    }

    /**
     * Runs once the tracker is done. The wallet is created before the listener is registered and
     * before showBalance, because both of them read it.
     */
    private void onManagersReady() {
        Layout.ContentMenuFragment menu = new Layout.ContentMenuFragment();
        Bundle args = new Bundle();
        // The content goes in as a Serializable argument, so the menu fragment can be rebuilt from
        // its arguments.
        args.putSerializable("content", Layout.ConfigManager.instance.getContent());
        menu.setArguments(args);
        // The managers may get ready while the activity is stopped, e.g. after a slow fetch
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, menu).commitAllowingStateLoss();

        wallet = new CoinWallet(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(balanceListener);
        balanceCard.caption.setText(R.string.coins);
        showBalance();
        Layout.CoinTimer coinTimer = new Layout.CoinTimer(this, wallet);
        coinTimer.setListener(this::showCountdown);
        coinTimer.scheduleTick();
        // Read once, so every later closed ad pays the value the settings held when the menu was
        // built.
        int rewardCoins = Layout.ConfigManager.instance.getSettings().rewardCoinsAdd;
        // Each closed ad adds rewardCoins through the wallet, which also plays the add sound
        // unless rewardCoins is negative.
        Layout.AdController.setClosedCallback(() -> wallet.add(rewardCoins));
        rateDialogHelper = new Layout.RateDialogHelper(this);
    }

    private void showBalance() {
        balanceCard.titleText.setText(String.valueOf(wallet.getBalance()));
    }

    /**
     * The time is shown as h:mm:ss with the hours left unpadded; for example, 10799000 ms is 10799
     * s, which shows as 2:59:59.
     */
    private void showCountdown(long remainingMillis) {
        long seconds = remainingMillis / 1000;
        balanceCard.subtitle.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    // Every page change: a page opened, or one closed with back
    private void onNavigated() {
        // Runs on every push and pop; the tests show an interstitial on the first navigation and
        // on every fifth one after it, and the rate dialog on every fifteenth.
        Layout.AdController.maybeShowInterstitial(this);
        rateDialogHelper.maybeShowRateDialog();
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, super.onBackPressed finishes the activity, so the exit ad is
        // shown only when the app is being left.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            Layout.AdController.instance.showExitAd(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the tracker is released, so no balance change reaches a card whose
        // activity is going away.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(balanceListener);
        tracker.releaseAll();
        super.onDestroy();
    }

    /**
     * The coin balance, kept in the default shared preferences, so every wallet sees the same
     * one. It starts at the settings' start_balance.
     */
    public static class CoinWallet {
        private final SharedPreferences preferences;

        public CoinWallet(Context context) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        public int getBalance() {
            // Until the first add, the balance follows the current settings' startBalance; after
            // that, the stored value is used.
            return preferences.getInt(BALANCE, Layout.ConfigManager.instance.getSettings().startBalance);
        }

        // Whether the balance stays at 0 or above after the change
        public boolean canAdd(int delta) {
            // For example, a balance of 3 and a delta of -4 give -1, so the result is false; add
            // itself does not check this, so callers ask here first.
            return getBalance() + delta >= 0;
        }

        public void add(int delta) {
            // apply updates the in-memory value at once, so the next getBalance sees it, and the
            // registered listener is then told about the BALANCE key.
            preferences.edit().putInt(BALANCE, getBalance() + delta).apply();
            // A delta of zero counts as an addition and plays the add sound.
            Layout.SoundPlayer.play(delta < 0 ? Layout.SoundPlayer.spendSound : Layout.SoundPlayer.addMoneySound);
        }
    }

    /**
     * The bought buttons of one menu page, kept in shared preferences.
     */
    public static class PurchaseStore {
        private final SharedPreferences preferences;
        private final String page;

        public PurchaseStore(Context context, String page) {
            // Uses its own "PURCHASES" file, and each key is page plus "/" plus name, for example
            // "Breakfast/Omelette", so the same button name on another page is a separate
            // purchase.
            preferences = context.getSharedPreferences("PURCHASES", Context.MODE_PRIVATE);
            this.page = page;
        }

        public boolean isPurchased(String name) {
            return preferences.getBoolean(page + "/" + name, false);
        }

        public void markPurchased(String name) {
            preferences.edit().putBoolean(page + "/" + name, true).apply();
        }
    }
}
