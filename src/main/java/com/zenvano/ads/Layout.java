/*
 * Supports an Android content app with ads, consent, configuration, navigation and small
 * utilities. Managers derived from BaseManager each run onInit once and report readiness to their
 * listeners once. ConfigManager loads settings and content from a remote API or raw JSON
 * resources. ConsentManager decides whether ads are personalized, and AdController then builds an
 * AdManager from the settings. Fragments pick their layout from the Layout annotation, get
 * BindView fields filled, and read serialized ContentData or ParsedPage objects from their
 * arguments. They navigate by replacing the fragment in R.id.root_container, while shared state
 * lives in static singletons and the default SharedPreferences.
 */
package com.zenvano.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvano.lvd.view.GridContainer;
import com.zenvano.lvd.view.HeaderView;
import com.zenvano.lvd.view.ManagerList;
import com.zenvano.lvd.view.SimpleTextView;
import com.zenvano.lvd.view.StyledButtonView;
import com.zenvano.lvd.view.MediaView;
import com.zenvano.lvd.view.SpacedContainer;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import uk.co.senab.photoview.PhotoView;

/**
 * Layout resource to inflate for the annotated fragment or view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /**
     * Resource id to inflate. LayoutResolver takes it from the nearest annotated class between the
     * runtime class and a stop class, so a subclass annotation overrides one on its superclass.
     */
    int layoutId();

    /**
     * Runs one banner, one interstitial and one rewarded video, all sharing the adRequest built in
     * init(), so init() must come before any load or show call. After destroy(), the disposed flag
     * makes the interstitial and reward listeners return early.
     */
    class AdManager {
        /**
         * Bound to the looper of the thread that builds the manager. It runs every delayed retry,
         * and destroy() clears all of them at once.
         */
        private Handler handler = new Handler();
        private boolean disposed;
        private Context context;
        private String appId;
        private String rewardUnitId;
        private AdView bannerView;
        private AdRequest adRequest;
        private InterstitialAd interstitial;
        private RewardedVideoAd rewardedVideo;
        /**
         * Fixed by init(); false makes buildRequest add the non-personalized extra.
         */
        private boolean personalized;
        private Runnable onRewardClosed;
        private Runnable onRewardLoaded;

        AdManager(Context context) {
            this.context = context;
        }

        /**
         * A personalized request is a plain builder. Otherwise an extras bundle with "npa" set to
         * "1" is attached for AdMobAdapter, which is the Mobile Ads flag for non-personalized ads.
         */
        private void buildRequest() {
            AdRequest.Builder builder;
            if (personalized) {
                builder = new AdRequest.Builder();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            adRequest = builder.build();
        }

        /**
         * Does nothing before loadRewardVideo(). A request is only sent while
         * rewardedVideo.isLoaded() reports false, the same check isRewardLoaded() uses.
         */
        private void loadRewardAd() {
            // Before loadRewardVideo() has run with a non-empty id, the field is null and reward
            // reloads from the listener or from retries do nothing.
            if (rewardedVideo == null)
                return;
            if (!rewardedVideo.isLoaded())
                rewardedVideo.loadAd(rewardUnitId, adRequest);
        }

        /**
         * Pending retries are removed before the banner is destroyed, so no posted loadAd runs on
         * a destroyed view. The callbacks are cleared so no caller code runs after release.
         */
        public void destroy() {
            handler.removeCallbacksAndMessages(null);
            if (bannerView != null)
                bannerView.destroy();
            disposed = true;
            onRewardLoaded = null;
            onRewardClosed = null;
        }

        /**
         * Needs a FrameLayout with id adView_container in the activity's layout. A null or empty
         * id leaves bannerView null, which destroy() tolerates.
         */
        void showBanner(Activity activity, String bannerId) {
            if (bannerId == null || bannerId.length() == 0) return;
            bannerView = new AdView(activity);
            ((FrameLayout) activity.findViewById(R.id.adView_container)).addView(bannerView);
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bannerView.setAdSize(AdSize.SMART_BANNER);
            bannerView.setAdUnitId(bannerId);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // retry later, waiting longer when there was no fill
                    handler.postDelayed(() -> bannerView.loadAd(adRequest), i == AdRequest.ERROR_CODE_NO_FILL ? 20000L : 5000L);
                }
            });
            // First request only; later ones come from the retry posted in onAdFailedToLoad.
            bannerView.loadAd(adRequest);
        }

        public void setOnRewardClosed(Runnable onRewardClosed) {
            this.onRewardClosed = onRewardClosed;
        }

        /**
         * Once loaded, the ad stays ready until shown. Closing it starts a new load at once, so
         * the next showInterstitial() usually finds one loaded.
         */
        void loadInterstitial(String interstitialId) {
            if (interstitialId == null || interstitialId.length() == 0) return;
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(interstitialId);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // Uses the same back-off as the banner: 20 000 ms after no fill, 5 000 ms after
                    // any other code.
                    if (disposed) return;
                    handler.postDelayed(() -> interstitial.loadAd(adRequest), i == AdRequest.ERROR_CODE_NO_FILL ? 20000L : 5000L);
                }

                @Override
                public void onAdClosed() {
                    if (disposed) return;
                    // Reload right after close; any failure here goes through the same back-off as
                    // the first load.
                    interstitial.loadAd(adRequest);
                }
            });
            interstitial.loadAd(adRequest);
        }

        /**
         * The request is built before the appId check, so even with an empty appId every load
         * method gets a non-null request. Only the SDK initialization is skipped.
         */
        void init(String appId, boolean personalized) {
            this.personalized = personalized;
            this.appId = appId;
            buildRequest();
            if (appId == null || appId.length() <= 0) return;
            MobileAds.initialize(context, appId);
        }

        public void setOnRewardLoaded(Runnable onRewardLoaded) {
            this.onRewardLoaded = onRewardLoaded;
        }

        /**
         * Takes the shared rewarded instance and installs a fresh RewardListener, whose rewarded
         * flag starts false, before the first load.
         */
        void loadRewardVideo(String rewardId) {
            if (rewardId == null || rewardId.length() == 0) return;
            this.rewardUnitId = rewardId;
            rewardedVideo = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideo.setRewardedVideoAdListener(new RewardListener());
            loadRewardAd();
        }

        /**
         * False before loadRewardVideo() or when it was given an empty id, so callers can poll it
         * at any time.
         */
        boolean isRewardLoaded() {
            if (rewardedVideo == null)
                return false;
            return rewardedVideo.isLoaded();
        }

        /**
         * Nothing happens unless an ad is already loaded; no load is started from here.
         */
        void showReward() {
            if (rewardedVideo != null && rewardedVideo.isLoaded())
                rewardedVideo.show();
        }

        void showInterstitial() {
            if (interstitial != null && interstitial.isLoaded())
                interstitial.show();
        }

        /**
         * Holds the rewarded flag per listener instance, linking onRewarded to the following
         * close.
         */
        class RewardListener implements RewardedVideoAdListener {
            private boolean rewarded;

            /**
             * Runs onRewardLoaded after every successful load, including the reloads that follow
             * each close, so the callback can fire many times.
             */
            @Override
            public void onRewardedVideoAdLoaded() {
                if (disposed) return;
                if (onRewardLoaded != null)
                    onRewardLoaded.run();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            /**
             * Reloads before running onRewardClosed, so the next ad is already requested. The
             * callback only runs when onRewarded fired since the last run. The flag is cleared
             * before the call, so one reward gives one call.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                if (disposed) return;
                loadRewardAd();
                if (rewarded && onRewardClosed != null) {
                    rewarded = false;
                    onRewardClosed.run();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.e("MY", "REWARD VIDEO completed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (disposed) return;
                Log.e("MY", "REWARD VIDEO FILED LOAD ERR CODE =" + i);
                // Same back-off as the other formats, and loadRewardAd skips the request if an ad
                // became loaded meanwhile.
                handler.postDelayed(() -> loadRewardAd(), i == AdRequest.ERROR_CODE_NO_FILL ? 20000L : 5000L);
            }
        }
    }

    /**
     * Singleton that wraps AdManager with settings-driven rules: banner, splash, return and exit
     * ads and interstitial frequency. The static fields survive release, so frequency, showCount
     * and closedCallback carry over to a later init.
     */
    @DependsOn(types = {ConfigManager.class, ConsentManager.class})
    class AdController extends BaseManager {
        public static final AdController instance = new AdController();
        // Show every Nth call of maybeShowInterstitial. It is set from settings in onInit, where 0
        // becomes 1.
        private static int frequency = 1;
        private static int showCount;
        private AdManager adManager;
        private ActivityWatcher lifecycleWatcher;
        // Static so a callback set before onInit can be stored and handed to the new AdManager
        // once it exists.
        private static Runnable closedCallback;
        private Runnable loadedCallback;
        private AppSettings settings;


        // Safe to call before init: the value is kept and replayed in onInit, and also passed on
        // now if an AdManager exists.
        public static void setClosedCallback(Runnable finalClosedCallback) {
            closedCallback = finalClosedCallback;
            if (instance.adManager != null)
                instance.adManager.setOnRewardClosed(finalClosedCallback);
        }

        public static void showInterstitial() {
            if (instance.adManager != null)
                instance.adManager.showInterstitial();
        }

        // With frequency 5, showCount 0 shows, 1 to 4 skip and 5 shows again, so the very first
        // call always tries. A frequency of 0 or less never shows, and the frequency > 0 test
        // keeps the modulo from dividing by zero.
        public static void maybeShowInterstitial(Context activity) {
            if (frequency > 0 && showCount % frequency == 0)
                showInterstitial();
            showCount += 1;
        }

        public static boolean isRewardLoaded() {
            if (instance.adManager == null)
                return false;
            return instance.adManager.isRewardLoaded();
        }

        public static void showReward() {
            if (instance.adManager != null)
                instance.adManager.showReward();
        }

        @Override
        protected void onRelease() {
            if (lifecycleWatcher != null)
                lifecycleWatcher.unregister();
            loadedCallback = null;
            adManager.destroy();
        }


        // Needs settings from onInit; the interstitial shows only if one is loaded.
        public void showExitAd(Context activity) {
            if (adManager != null && settings.enableExitAds)
                adManager.showInterstitial();
        }

        @Override
        protected void onInit(Sr activity) {
            boolean personalized = ConsentManager.instance.isPersonalized();
            adManager = new AdManager(activity);
            settings = ConfigManager.instance.getSettings();
            adManager.init(settings.admobAppId, personalized);
            adManager.showBanner(activity, settings.admobBannerId);
            adManager.loadInterstitial(settings.admobInterstitialId);
            adManager.loadRewardVideo(settings.admobRewardId);
            if (settings.enableReturnAds) {
                lifecycleWatcher = new ActivityWatcher(activity, settings);
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleWatcher);
            }
            // The stored frequency is taken as is, except that 0 becomes 1 so
            // maybeShowInterstitial shows on every call.
            frequency = settings.interstitialFrequency;
            frequency = frequency == 0 ? 1 : frequency;
            // Replays callbacks set before the AdManager existed.
            if (loadedCallback != null)
                setLoadedCallback(loadedCallback);
            if (closedCallback != null)
                setClosedCallback(closedCallback);
            // The splash ad is asked for right after its load starts, so it shows only if
            // isLoaded() already reports true at this moment.
            if (settings.enableSplashAds)
                showInterstitial();
            notifyListeners();
        }

        public void setLoadedCallback(Runnable finalLoadedCallback) {
            loadedCallback = finalLoadedCallback;
            if (adManager != null)
                adManager.setOnRewardLoaded(finalLoadedCallback);
        }

        // Shows an interstitial when an Sr activity starts after staying stopped longer than
        // returnAdsDelay seconds. lastStopTime is static and first set when the class loads, so a
        // start soon after load does not count as a return.
        static class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
            private static long lastStopTime = System.currentTimeMillis();
            private AppSettings settings;
            private Activity activity;

            public ActivityWatcher(Activity activity, AppSettings settings) {
                this.settings = settings;
                this.activity = activity;
            }

            public void unregister() {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!(activity instanceof Sr))
                    return;
                Log.e("My", "ACTIVITY STARTED");
                // With the default 60 s the threshold is 60 000 ms. A stop at time t followed by a
                // start at t + 61 000 shows an ad, while a start at t + 30 000 does not.
                if ((System.currentTimeMillis() - lastStopTime) > settings.returnAdsDelay * 1000L && settings.enableReturnAds)
                    showInterstitial();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!(activity instanceof Sr))
                    return;
                Log.e("My", "ACTIVITY STOPPED");
                // Only Sr activities update the stop time, so switching between other activities
                // does not reset the timer.
                lastStopTime = System.currentTimeMillis();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        }
    }

    /**
     * Resolves the Layout annotation by walking superclasses from the object's runtime class. The
     * stop class itself is never checked, and it must be a superclass, because the walk ends only
     * when it reaches it.
     */
    class LayoutResolver {
        private static boolean hasLayoutInHierarchy(Class target, Class<?> current) {
            // Reaching the stop class means no annotated class was found below it.
            if (current.equals(target)) return false;
            Layout layout = current.getAnnotation(Layout.class);
            if (layout != null) return true;
            return hasLayoutInHierarchy(target, current.getSuperclass());
        }

        // searches the class hierarchy up to the target class
        public static boolean hasLayout(Object m, Class target) {
            return hasLayoutInHierarchy(target, m.getClass());
        }

        private static int layoutIdInHierarchy(Class target, Class<?> current) {
            // Thrown when no class below the stop class carries Layout; hasLayout lets callers
            // check first and avoid it.
            if (current.equals(target)) throw new RuntimeException("class has no layout id!");
            Layout layout = current.getAnnotation(Layout.class);
            if (layout != null) return layout.layoutId();
            return layoutIdInHierarchy(target, current.getSuperclass());
        }

        public static int layoutIdOf(Object m, Class target) {
            return layoutIdInHierarchy(target, m.getClass());
        }
    }

    /**
     * Loads a batch of images into MediaViews and calls onDone after every added item has
     * finished, failed or been skipped.
     */
    class ImageBatchLoader {
        /**
         * Every added URL is counted here, including empty ones, so completion waits for all of
         * them.
         */
        private List<Pair<MediaView, String>> pending = new ArrayList<>();
        private FragmentActivity host;
        private Runnable onDone;
        /**
         * Number of items that finished, failed or were skipped; it is compared with
         * pending.size().
         */
        private int completed;
        private Handler handler = new Handler();
        /**
         * Failures so far, reported once in a toast when the batch ends.
         */
        int errorCount = 0;

        public ImageBatchLoader(FragmentActivity host) {
            this.host = host;
        }

        //called when all images loaded or error loaded
        private void onOneFinished() {
            completed++;
            // Fires once, when the count reaches the list size. Without onDone there is neither a
            // toast nor a callback. For example, with 3 items and 1 failed load, the third finish
            // shows "error loading 1 images".
            if (completed == pending.size() && onDone != null) {
                if (errorCount > 0)
                    Toast.makeText(host, "error loading " + errorCount + " images", Toast.LENGTH_SHORT).show();
                // Posting defers onDone until after the Glide callback has returned, instead of
                // running it inside it.
                handler.post(onDone);
            }
        }

        private void loadImage(Pair<MediaView, String> item) {
            // An empty URL counts as finished at once without showing the progress view.
            if (item.second.length() == 0) {
                onOneFinished();
                return;
            }
            View progress = item.first.findViewById(R.id.progress_bar);
            progress.setVisibility(View.VISIBLE);
            GlideLoader.with(host)
                    .load(item.second)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            errorCount++;
                            onOneFinished();
                            // Returning false in both callbacks leaves Glide to update the target
                            // as usual; the listener only counts results.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            onOneFinished();
                            return false;
                        }
                    }).into(item.first.imageView);
        }

        public ImageBatchLoader add(MediaView view, String url) {
            // A null URL is dropped, so it is neither loaded nor counted; with all URLs null,
            // start() sees an empty list.
            if (url != null) {
                Pair<MediaView, String> item = new Pair<>(view, url);
                pending.add(item);
            }
            return this;
        }

        public ImageBatchLoader setOnDone(Runnable onDone) {
            this.onDone = onDone;
            return this;
        }

        public void start() {
            // With nothing pending, onDone runs at once on the calling thread, so setOnDone must
            // be called before start().
            if (pending.size() == 0) {
                onDone.run();
                return;
            }
            for (Pair<MediaView, String> item : pending) {
                // Any URL containing "youtube.com" takes the video path; all others go to Glide.
                if (item.second.contains("youtube.com"))
                    loadVideo(item);
                else
                    loadImage(item);
            }
        }

        /**
         * A video is not loaded here: the view switches to VIDEO, a tap opens the URL for the
         * device to play, and the item counts as finished at once.
         */
        void loadVideo(Pair<MediaView, String> item) {
            item.first.setType(MediaView.MediaType.VIDEO);
            item.first.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            item.first.setOnClickListener(view -> host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.second))));
            onOneFinished();
        }

    }

    /**
     * Adds coins periodically and reports the time left until the next addition.
     */
    class CoinTimer {
        /**
         * Counts down to the next coin grant, whose time is kept under ADD_COINS_TIME in the
         * default preferences. A self-posting task reports the remaining time once a second.
         */
        private Context context;
        private Handler handler;
        private Runnable tickTask = new Runnable() {
            private long ticks = 0;

            @Override
            public void run() {
                // The count starts at 0 and is increased before the test, so the first dispatch
                // comes on tick 5, about 5 s after scheduleTick().
                ticks++;
                // Negative once the add time has passed; listeners see it clamped to 0.
                long remaining = nextAddTime - System.currentTimeMillis();
                if (listener != null)
                    listener.onTick(remaining < 0 ? 0 : remaining);
                // Reposts itself before the dispatch, so the chain keeps running even if the
                // dispatch throws later.
                handler.postDelayed(this, 1000);
                if (ticks % 5 == 0 || remaining <= 0)
                    AnnotationDispatcher.invokeAnnotated(CoinTimer.this, null);
            }
        };


        private Sr.CoinWallet coinCallback;
        private long periodMillis;
        private int coinsPerPeriod;
        private long nextAddTime;

        public CoinTimer(Context context, Sr.CoinWallet coinCallback) {
            AppSettings settings = ConfigManager.instance.getSettings();
            this.context = context;
            this.coinCallback = coinCallback;
            handler = new Handler();
            // Hours converted to milliseconds: the default 3 hours gives 10 800 000 ms.
            periodMillis = (long) (settings.addCoinsPeriod * 3.6E06F);
            coinsPerPeriod = settings.addCoinsPeriodCount;
            // Runs once now, so a grant that fell due while the app was closed is paid when the
            // timer is built.
            checkPeriod();
        }

        @Subscribe
        public void checkPeriod() {
            // -1 means no time was ever stored; the first call then stores now plus one period.
            nextAddTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ADD_COINS_TIME", -1);
            if (nextAddTime == -1) {
                nextAddTime = System.currentTimeMillis() + periodMillis;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ADD_COINS_TIME", nextAddTime).apply();
            }
            // One call pays coinsPerPeriod at most once, and only after the stored time has
            // passed.
            if (nextAddTime < System.currentTimeMillis()) {
                coinCallback.add(coinsPerPeriod);
                nextAddTime += periodMillis;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ADD_COINS_TIME", System.currentTimeMillis() + periodMillis).apply();
            }
        }

        private TickListener listener;

        public void setListener(TickListener listener) {
            this.listener = listener;
            // Gives the new listener a value at once instead of waiting up to a second; unlike the
            // ticks, this value is not clamped at zero.
            if (listener != null)
                listener.onTick(nextAddTime - System.currentTimeMillis());
        }

        //start counting
        public void scheduleTick() {
            // The first tick comes after 10 ms, then one every 1000 ms; each call starts another
            // chain.
            handler.postDelayed(tickTask, 10);
        }

        public interface TickListener {
            void onTick(long remaining);
        }
    }

    /**
     * Decides when to show the rate dialog, using a try counter and a rated flag kept in the
     * default preferences.
     */
    class RateDialogHelper {
        private Activity activity;
        private AppSettings settings;
        private boolean rated;
        private int tryCount;

        public RateDialogHelper(Activity activity) {
            this.activity = activity;
            settings = ConfigManager.instance.getSettings();
            rated = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("RATE_APP_RATED", false);
            tryCount = PreferenceManager.getDefaultSharedPreferences(activity).getInt("RATE_APP_TRY_COUNT", 0);
            // A count never saved reads as 0 and becomes 1; a negative stored count is taken as
            // already rated.
            tryCount = tryCount == 0 ? 1 : tryCount;
            if (tryCount < 0) rated = true;
        }

        public void maybeShowRateDialog() {
            if (rated) {
                return;
            }
            // With a frequency of 15 and a fresh start, the count goes 2, 3, ... and the dialog
            // first shows when it reaches 15, on the 14th call.
            tryCount += 1;
            if (tryCount % settings.rateDialogFrequency != 0) return;
            // Saved only when the dialog shows, so calls between shows do not survive a restart.
            // After showing at 15, the next launch starts at 15 and shows again at 30.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("RATE_APP_TRY_COUNT", tryCount).apply();
            new RateMeDialog.Builder(activity.getPackageName(), activity.getString(R.string.app_name))
                    .enableFeedbackByEmail(settings.feedbackEmail)
                    .setShowShareButton(true)
                    .setOnRatingListener(new OnRatingListener() {
                        @Override
                        public void onRating(OnRatingListener.RatingAction action, float rating) {
                            // Any action except closing with the cross marks the app as rated for
                            // good, both in memory and in preferences.
                            if (action != OnRatingListener.RatingAction.DISMISSED_WITH_CROSS) {
                                rated = true;
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("RATE_APP_RATED", true).apply();
                            }
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    })
                    .build()
                    .show(activity.getFragmentManager(), "plain-dialog");
        }
    }

    @DependsOn(types = ConfigManager.class)
    class ConsentManager extends BaseManager {

        public static ConsentManager instance = new ConsentManager();
        private ConsentFormHelper consentForm;
        private boolean wasPersonalized;
        private boolean personalized;
        private Context context;
        private ConsentUpdateListener updateListener;

        private void setPersonalized(boolean isPersonalized) {
            this.personalized = isPersonalized;
            // Stored as PERSONALIZED_LAST so a later failure or form error can reuse it.
            // notifyListeners acts only the first time per init, so later form results change the
            // value without telling anyone.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PERSONALIZED_LAST", isPersonalized).apply();
            notifyListeners();
            Log.e("MY", "notifyStatusUpdated isPersonalized= " + isPersonalized);
        }

        @Override
        public void onRelease() {
            if (consentForm != null)
                consentForm.close();
            if (updateListener != null)
                updateListener.cancelTimeout();
            context = null;
        }

        @Override
        public void onInit(Sr activity) {
            context = activity;
            // Last stored choice, default false, used whenever the update fails or times out.
            wasPersonalized = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PERSONALIZED_LAST", false);
            AppSettings settings = ConfigManager.instance.getSettings();
            if (settings.publisherId == null || settings.publisherId.length() == 0) {
                notifyListeners();
                return;
            }
            URL privacyUrl = null;
            try {
                Log.e("MY", settings.privacyPolicyUrl + "----");
                // A malformed URL is only printed; privacyUrl stays null and is still handed to
                // the form helper.
                privacyUrl = new URL(settings.privacyPolicyUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            consentForm = new ConsentFormHelper(activity, privacyUrl);
            String[] publisherIds = {settings.publisherId};

            // The listener's constructor posts the timeout through BaseManager.postDelayed, which
            // works here because init marks the manager initialized before onInit.
            updateListener = new ConsentUpdateListener(3000L);
            ConsentInformation.getInstance(activity).requestConsentInfoUpdate(publisherIds, updateListener);
        }

        public boolean isConsentRequired() {
            return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
        }

        public boolean isPersonalized() {
            return personalized;
        }

        public void showConsentForm() {
            // A form error falls back to the previous stored choice, not to false.
            consentForm.show((closedByError, isPersonalized) -> setPersonalized(closedByError ? wasPersonalized : isPersonalized));
        }

        /**
         * The finished flag makes the first of update, failure or timeout win; every later one
         * returns early.
         */
        private class ConsentUpdateListener implements ConsentInfoUpdateListener {
            private boolean finished;

            public ConsentUpdateListener(long timeoutMillis) {
                postDelayed(() -> onTimeout(), timeoutMillis);
            }

            private void onTimeout() {
                if (finished) return;
                onFailedToUpdateConsentInfo("timeout");
            }

            public void cancelTimeout() {
                finished = true;
            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                if (finished) return;
                finished = true;
                Logger.log("onConsentInfoUpdated = " + status);
                // Outside the consent region, the result is personalized whatever status came
                // back.
                if (!isConsentRequired()) {
                    setPersonalized(true);
                    return;
                }
                if (status == ConsentStatus.PERSONALIZED) {
                    setPersonalized(true);
                }
                if (status == ConsentStatus.NON_PERSONALIZED) {
                    setPersonalized(false);
                }
                // An UNKNOWN status leaves readiness to the form: listeners hear nothing until it
                // closes or errors and setPersonalized runs.
                if (status == ConsentStatus.UNKNOWN)
                    showConsentForm();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                if (finished) return;
                finished = true;
                Log.e("MY", "onFailedToUpdateConsentInfo = " + errorDescription);
                setPersonalized(wasPersonalized);
            }
        }
    }

    /**
     * Wraps the SDK consent form, which offers both the personalized and the non-personalized
     * option. show() loads the form and the load callback displays it; close() turns every later
     * step into a no-op.
     */
    class ConsentFormHelper {
        public interface ConsentChoiceListener {
            void onChoice(boolean closedByError, boolean isPersonalized);
        }

        private ConsentChoiceListener callback;
        private ConsentForm form;
        /**
         * Blocks new show() calls, while the listener's own flag blocks callbacks already under
         * way.
         */
        private boolean closed;
        private ConsentFormCallback formListener = new ConsentFormCallback();

        public ConsentFormHelper(Context context, URL privacyUrl) {
            Log.e("MY", privacyUrl + "------");
            form = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(formListener)
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
        }

        public void close() {
            callback = null;
            formListener.markClosed();
            closed = true;
        }

        public void show(ConsentChoiceListener consentChoiceListener) {
            if (closed) return;
            this.callback = consentChoiceListener;
            form.load();
        }

        private class ConsentFormCallback extends ConsentFormListener {
            private boolean closed;

            void markClosed() {
                closed = true;
            }

            /**
             * form.show() runs inside this callback. A throwable from it goes to the error
             * handler, so the chooser still gets closedByError = true.
             */
            @Override
            public void onConsentFormLoaded() {
                if (closed) return;
                try {
                    form.show();
                } catch (Throwable e) {
                    onConsentFormError(" consentForm.show() hasException " + e.getMessage());
                }
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                if (closed) return;
                if (callback != null)
                    callback.onChoice(false, consentStatus == ConsentStatus.PERSONALIZED);
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                if (closed) return;
                Logger.log("consent form error: " + errorDescription);
                if (callback != null)
                    callback.onChoice(true, false);
            }
        }
    }

    @DependsOn(types = StorageManager.class)
    class ConfigManager extends BaseManager {
        public static final ConfigManager instance = new ConfigManager();
        private CountdownGate gate;
        private ContentData content;
        private AppSettings settings;
        private RemoteLoader<ContentData> contentLoader;
        private RemoteLoader<AppSettings> settingsLoader;

        private void loadSettingsFromRaw(Resources resources) {
            // Parses R.raw.settings with a default Gson. An IOException is only printed; settings
            // stay null and the gate never gets this arrival, so listeners are not told.
            try (InputStreamReader reader = new InputStreamReader(resources.openRawResource(R.raw.settings))) {
                onSettingsLoaded(new GsonBuilder().create().fromJson(reader, AppSettings.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void onSettingsLoaded(AppSettings loaded) {
            settings = loaded;
            // The loader is the gate key. On the raw path it is null, and nulls are counted on
            // every arrival, so two raw loads add two nulls and reach the required 2.
            gate.arrive(settingsLoader);
        }

        private void onContentLoaded(ContentData loaded) {
            content = loaded;
            gate.arrive(contentLoader);
        }

        private void loadContentFromRaw(Resources resources) {
            try (InputStreamReader reader = new InputStreamReader(resources.openRawResource(R.raw.content))) {
                onContentLoaded(new GsonBuilder().create().fromJson(reader, ContentData.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void startSettingsLoad(Sr host) {
            String url = host.getString(R.string.settings_url);
            // Mandatory, so a failed fetch with no stored copy is retried until it works. Stored
            // copies go through the SETTINGS file.
            settingsLoader = new RemoteLoader<>(true, StorageManager.settingsStore, s -> s.loadSettings(url));
            // onLoaded tasks run once and are then cleared, so only the first result reaches
            // onSettingsLoaded; later fetches just update the stored file.
            settingsLoader.onLoaded.addTask(() -> onSettingsLoaded(settingsLoader.get()));
            settingsLoader.refresh();
        }

        private void startContentLoad(Sr host) {
            String url = host.getString(R.string.content_url);
            contentLoader = new RemoteLoader<>(true, StorageManager.contentStore, s -> s.loadContent(url));
            contentLoader.onLoaded.addTask(() -> onContentLoaded(contentLoader.get()));
            contentLoader.refresh();
        }

        @Override
        protected void onRelease() {
            if (settingsLoader != null)
                settingsLoader.cancel();
            if (contentLoader != null)
                contentLoader.cancel();
            // Dropping onReady stops a late arrival from notifying after release.
            gate.reset();
        }

        @Override
        public void onInit(Sr host) {
            Resources resources = host.getResources();
            boolean settingsRemote = resources.getString(R.string.settings_url).length() > 0;
            boolean contentRemote = resources.getString(R.string.content_url).length() > 0;
            // Built before any load because the raw paths arrive synchronously inside this method.
            gate = new CountdownGate(2, this::notifyListeners);
            if (settingsRemote)
                startSettingsLoad(host);
            else
                loadSettingsFromRaw(resources);
            if (contentRemote)
                startContentLoad(host);
            else
                loadContentFromRaw(resources);
        }

        public ContentData getContent() {
            return content;
        }

        public AppSettings getSettings() {
            return settings;
        }
    }

    /**
     * Stores serialized objects in the app's files directory.
     */
    class StorageManager extends BaseManager {
        public static final StorageManager instance = new StorageManager();

        private File cacheDir;
        private File filesDir;

        /**
         * Saved as the file SETTINGS; with no readable file, a new AppSettings with its field
         * defaults is used.
         */
        public static final StoredItem<AppSettings> settingsStore = new StoredItem<>("SETTINGS", AppSettings::new);
        public static final StoredItem<ContentData> contentStore = new StoredItem<>("CONTENT", ContentData::new);

        <T extends Serializable> T loadOrDefault(String name, T defaultData) {
            // Any read failure, such as a missing file or an incompatible class, gives null and so
            // the default.
            T data = FileUtil.readObject(filesDir + File.separator + name);
            if (data == null)
                return defaultData;
            return data;
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onInit(Sr host) {
            cacheDir = host.getCacheDir();
            filesDir = host.getFilesDir();
            notifyListeners();
        }

        void save(Serializable serializable, String fileName) {
            FileUtil.writeObject(serializable, filesDir + File.separator + fileName);
        }

        boolean exists(String name) {
            return FileUtil.exists(filesDir + File.separator + name);
        }
    }

    /**
     * Holds a file key and a factory for the default value. get() reads the file on every call and
     * returns a new object each time, and hasValue() checks only that the file exists.
     */
    class StoredItem<TObject extends Serializable> {
        private String key;
        private Supplier<TObject> factory;

        StoredItem(String filename, Supplier<TObject> newInstance) {
            this.key = filename;
            this.factory = newInstance;
        }

        public TObject get() {
            // The factory runs on every call, even when the file exists.
            return StorageManager.instance.loadOrDefault(key, factory.get());
        }

        public void set(TObject obj) {
            StorageManager.instance.save(obj, key);
        }

        public boolean hasValue() {
            return StorageManager.instance.exists(key);
        }
    }

    @Layout(layoutId = R.layout.a15)
    class TextPageFragment extends BaseFragment {
        @BindView(viewId = R.id.vavdav)
        private LinearLayout contentContainer;
        @BindView(viewId = R.id.progress_bar)
        private View progressBar;

        /**
         * URL parts become tappable MediaViews loaded through loader. A tap opens the gallery
         * for that single URL.
         */
        private void addMediaPart(String url, ImageBatchLoader loader) {
            LinearLayout.LayoutParams mediaViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Same bottom gap as text parts, so media and text are spaced alike.
            mediaViewParams.bottomMargin = (int) getResources().getDimension(R.dimen.a6);
            MediaView mediaView = new MediaView(context);
            loader.add(mediaView, url);
            mediaView.setLayoutParams(mediaViewParams);
            contentContainer.addView(mediaView);
            mediaView.setOnClickListener(view -> openUrl(url));
        }

        private void showParts() {
            // images of the page are loaded in the background, content is shown when all are done
            ImageBatchLoader loader = new ImageBatchLoader(getActivity());
            loader.setOnDone(() -> showContent());
            PageParser.ParsedPage content = (PageParser.ParsedPage) getArguments().getSerializable("page");
            List<PageParser.ContentPart> parts = content.parts;
            Log.e("MY", "parts len = " + parts);
            for (PageParser.ContentPart part : parts) {
                // Type 1 parts are URLs from PageParser; all others become text.
                if (part.type == 1)
                    addMediaPart(part.text, loader);
                else
                    addTextPart(part.text);
                Log.e("MY", "TYPE = " + part.type + "RES = " + part.text);
            }

            // Hidden until the loader's onDone. With no media parts, start() runs onDone at once
            // and the content shows right away.
            contentContainer.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loader.start();
        }

        private void showContent() {
            contentContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            YoYo.with(Techniques.FadeIn).duration(150L).playOn(rootView);
        }

        private void openUrl(String url) {
            // Only "url" is set, with no "page", which puts GalleryFragment into its single-image
            // mode; the back stack entry lets Back return here.
            GalleryFragment fragment = new GalleryFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).addToBackStack(null).commit();
        }

        private void addTextPart(String text) {
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.bottomMargin = (int) getResources().getDimension(R.dimen.a6);
            HeaderView title = new HeaderView(context);
            title.label.setText(text);
            title.setLayoutParams(textViewParams);
            title.setFont("fonts_1/text_font_1.ttf");
            contentContainer.addView(title);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public void setupViews() {
            progressBar.setVisibility(View.INVISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            showParts();
        }

        @Override
        protected void releaseViews() {

        }
    }

    @Layout(layoutId = R.layout.a9)
    class MenuPageFragment extends BaseFragment {
        @BindView(viewId = R.id.container_layout)
        private View containerLayout;
        @BindView(viewId = R.id.menu)
        private SpacedContainer menuView;
        @BindView(viewId = R.id.top_image)
        private MediaView topImage;
        @BindView(viewId = R.id.progress_bar)
        private View progressBar;

        private Sr.CoinWallet coinWallet;
        private Sr.PurchaseStore purchaseStore;

        private void onButtonClicked(ContentData.ContentPage.ContentButton button, StyledButtonView buttonView) {
            // The cost goes in negated. For a cost of 10, canAdd(-10) false means a 300 ms swing
            // and the not-enough-money sound; otherwise add(-10), the price is hidden and the
            // purchase is recorded.
            if (!coinWallet.canAdd(-button.cost)) {
                YoYo.with(Techniques.Swing).duration(300L).playOn(buttonView);
                SoundPlayer.play(SoundPlayer.notEnoughMoneySound);
                return;
            }
            coinWallet.add(-button.cost);
            buttonView.container.setVisibility(View.INVISIBLE);
            // The page does not open on the paying click; the next click finds it purchased and
            // opens it.
            purchaseStore.markPurchased(button.name);
        }

        private void buildMenu() {
            coinWallet = new Sr.CoinWallet(context);
            ContentData.ContentPage menuContent = (ContentData.ContentPage) getArguments().getSerializable("menuButton");
            purchaseStore = new Sr.PurchaseStore(context, menuContent.name);
            // A null picture is dropped by add(), so onDone runs at once and the menu shows
            // without an image.
            new ImageBatchLoader(getActivity())
                    .add(topImage, menuContent.picture)
                    .setOnDone(new Runnable() {
                        @Override
                        public void run() {
                            showMenu();
                        }
                    })
                    .start();
            for (ContentData.ContentPage.ContentButton button : menuContent.buttons) {
                StyledButtonView styled = new StyledButtonView(context);
                menuView.addWithSpacer(styled);
                styled.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                styled.titleText.setText(button.name);
                styled.setFont("fonts_1/menu_2_buttons_font_1.ttf");
                styled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or zero cost, or an earlier purchase, opens the page directly.
                        if (button.cost == null || button.cost == 0 || purchaseStore.isPurchased(button.name)) {
                            openPage(button.page);
                            return;
                        }
                        onButtonClicked(button, styled);
                    }
                });
                // Same test as the click handler: free or owned buttons hide their price, the
                // others show the cost.
                if (button.cost == null || button.cost == 0 || purchaseStore.isPurchased(button.name)) {
                    styled.container.setVisibility(View.INVISIBLE);
                } else
                    styled.subtitle.setText("" + button.cost);
            }
        }

        private void showMenu() {
            containerLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            YoYo.with(Techniques.FadeIn).duration(150L).playOn(containerLayout);
        }

        /**
         * A page with only URLs, or no parts at all, opens as a gallery; anything with text opens
         * as a text page. The swap waits for the 150 ms fade-out and is skipped if getActivity()
         * returns null by then.
         */
        private void openPage(String next) {
            PageParser parser = new PageParser(next);
            PageParser.ParsedPage content = parser.getPage();
            Fragment nextFragment;
            if (content.hasNoText())
                nextFragment = new GalleryFragment();
            else
                nextFragment = new TextPageFragment();

            Bundle args = new Bundle();
            args.putSerializable("page", content);
            nextFragment.setArguments(args);

            // A copy is needed because nextFragment is assigned in two branches and is therefore
            // not effectively final for the anonymous class.
            Fragment finalNextFragment = nextFragment;
            YoYo.with(Techniques.FadeOut).duration(150L).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skipped when the fragment has left its activity during the 150 ms fade.
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.root_container, finalNextFragment).addToBackStack(null).commit();
                }
            }).playOn(rootView);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public void setupViews() {
            containerLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            buildMenu();
        }

        @Override
        protected void releaseViews() {

        }
    }

    /**
     * Splits page text into text parts (type 0) and URL parts (type 1). The parse runs in the
     * constructor, so getPage() is ready at once.
     */
    class PageParser {
        /**
         * http or https followed by any run of non-space characters, so trailing punctuation stays
         * in the URL.
         */
        private static final Pattern URL_PATTERN = Pattern.compile("https?:\\/\\/\\S+");
        private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n");
        private String text;
        private ParsedPage page;

        public PageParser(String text) {
            this.text = text;
            parse();
        }

        private void parse() {
            // Runs of two or more newlines become exactly two, and a line of only spaces becomes
            // an empty line.
            String normalized = text
                    .replaceAll("\n{2,}", "\n\n")
                    .replaceAll("\n +\n", "\n\n");
            page = new ParsedPage();
            List<ContentPart> parts = new ArrayList<>();
            String[] lines = normalized.split(NEWLINE_PATTERN.pattern());
            for (String line : lines) {
                ContentPart lineItem = new ContentPart();
                lineItem.text = line;
                lineItem.type = 0;
                parts.add(lineItem);
            }
            for (ContentPart part : parts) {
                Matcher urlMatcher = URL_PATTERN.matcher(part.text);
                List<ContentPart> subItems = new ArrayList<>();
                int lastIndex = 0;
                while (urlMatcher.find()) {
                    int left = urlMatcher.start();
                    // Text between the previous URL and this one, trimmed; whitespace-only pieces
                    // are dropped.
                    String text = part.text.substring(lastIndex, left).trim();
                    String url = urlMatcher.group();
                    if (text.length() > 0) {
                        ContentPart subItem = new ContentPart();
                        subItem.text = text;
                        subItem.type = 0;
                        subItems.add(subItem);
                    }
                    ContentPart urlPart = new ContentPart();
                    urlPart.text = url;
                    urlPart.type = 1;
                    subItems.add(urlPart);
                    lastIndex = urlMatcher.end();
                }
                String rest = part.text.substring(lastIndex).trim();
                if (rest.length() > 0) {
                    ContentPart subItem = new ContentPart();
                    subItem.text = rest;
                    subItem.type = 0;
                    subItems.add(subItem);
                }

                // A line without URLs or text keeps its original part, so an empty line survives
                // as an empty type 0 part.
                if (subItems.size() > 0)
                    page.parts.addAll(subItems);
                else
                    page.parts.add(part);
            }
        }

        public ParsedPage getPage() {
            return page;
        }

        /**
         * Serializable so it can travel in a fragment Bundle.
         */
        public static class ParsedPage implements Serializable {
            public List<PageParser.ContentPart> parts = new ArrayList<>();

            /**
             * Empty type 0 parts from blank lines count as text, so URLs separated by blank lines
             * open as a text page.
             */
            public boolean hasNoText() {
                for (ContentPart part : parts) {
                    if (part.type == 0)
                        return false;
                }
                return true;
            }

            /**
             * Returns the texts of every part, whatever their type; GalleryFragment uses it only
             * for pages without text parts.
             */
            public List<String> getTexts() {
                List<String> out = new ArrayList<>();
                for (ContentPart part : parts)
                    out.add(part.text);
                return out;
            }
        }


        public static class ContentPart implements Serializable {
            public String text;
            public int type;
        }
    }

    @Layout(layoutId = R.layout.a7)
    class ContentMenuFragment extends BaseFragment {
        @BindView(viewId = R.id.menu)
        private GridContainer menuView;
        @BindView(viewId = R.id.top_image)
        private MediaView topImage;
        @BindView(viewId = R.id.progress_bar)
        private View progressBar;
        @BindView(viewId = R.id.container_layout)
        private View containerLayout;

        private void openSubMenu(ContentData.ContentPage menuButton) {
            MenuPageFragment nextFragment = new MenuPageFragment();
            Bundle args = new Bundle();
            args.putSerializable("menuButton", menuButton);
            nextFragment.setArguments(args);
            // Fades out for 150 ms, then swaps in the submenu on the back stack.
            YoYo.with(Techniques.FadeOut).duration(150L).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.root_container, nextFragment).commit();
                }
            }).playOn(rootView);
        }

        private void buildContent(ContentData mainContent) {
            new ImageBatchLoader(getActivity())
                    .add(topImage, mainContent.mainPicture)
                    .setOnDone(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                        }
                    })
                    .start();
            for (ContentData.ContentPage menuButton : mainContent.content) {
                SimpleTextView button = new SimpleTextView(context);
                menuView.addItem(button);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
                button.setLayoutParams(buttonParams);
                button.label.setText(menuButton.name);
                button.setFont("fonts_1/menu_buttons_font_1.ttf");
                button.setOnClickListener(view -> openSubMenu(menuButton));
            }
            // limit the top image height relative to the root view
            topImage.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // The listener is never removed, so this runs on every layout pass.
                float ratio = (float) topImage.getHeight() / rootView.getHeight();
                // The trigger (0.4333) sits above the cap (0.4), so a capped image does not
                // retrigger. For example, a 500 px image in a 1000 px root gives a ratio of 0.5
                // and is cut to 400 px.
                if (ratio > 0.43333334F) {
                    int maxHeight = (int) (rootView.getHeight() * 0.4F);
                    topImage.setLayoutParams(new RelativeLayout.LayoutParams(topImage.getLayoutParams().width, maxHeight));
                }
            });
        }

        private void showContent() {
            containerLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            YoYo.with(Techniques.FadeIn).duration(150L).playOn(containerLayout);
        }

        @Override
        public void setupViews() {
            containerLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            buildContent((ContentData) getArguments().getSerializable("content"));
        }

        @Override
        protected void releaseViews() {

        }
    }

    @Layout(layoutId = R.layout.a4)
    class GalleryFragment extends BaseFragment {
        @BindView(viewId = R.id.view_pager)
        private ViewPager viewPager;

        @Override
        protected void setupViews() {
            PageParser.ParsedPage content = (PageParser.ParsedPage) getArguments().getSerializable("page");
            List<String> images = new ArrayList<>();
            if (content == null)
                images.add(getArguments().getString("url"));
            else
                images = content.getTexts();
            viewPager.setAdapter(new GalleryAdapter(getActivity(), images));
            viewPager.setCurrentItem(0);
        }

        @Override
        protected void releaseViews() {

        }

        class GalleryAdapter extends PagerAdapter {
            private FragmentActivity host;
            private List<String> images;

            public GalleryAdapter(FragmentActivity host, List<String> images) {
                this.host = host;
                this.images = images;
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return createPage(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match test.
                return view == object;
            }

            public View createPage(ViewGroup container, int position) {
                View page;
                // YouTube links get a MediaView through a one-item loader with no onDone, which
                // puts it into video mode. Everything else loads into a PhotoView that zooms up to
                // 5x.
                if (images.get(position).contains("www.youtube.com")) {
                    MediaView view = new MediaView(host);
                    page = view;
                    new ImageBatchLoader(host)
                            .add(view, images.get(position))
                            .start();
                } else {
                    PhotoView view = new PhotoView(container.getContext());
                    page = view;
                    view.setMaximumScale(5.0f);
                    GlideLoader.with(host)
                            .load(images.get(position))
                            .into(view);
                }
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }
        }
    }

    @Layout(layoutId = R.layout.a5)
    class ErrorFragment extends BaseFragment {
        @BindView(viewId = R.id.error_message)
        private View errorMessage;

        @Override
        public void setupViews() {
            errorMessage.setVisibility(View.INVISIBLE);
            // The message appears after 4 s. The post is dropped if onDestroyView() clears the
            // handler first.
            postDelayed(() -> errorMessage.setVisibility(View.VISIBLE), 4000L);
        }

        @Override
        protected void releaseViews() {

        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }

    /**
     * Plays short effects from assets. Sound ids are 0 until load() runs, and the sound-on switch
     * is read only in load().
     */
    class SoundPlayer {
        private static boolean soundOn = true;
        /**
         * Up to 10 effects can play at once.
         */
        private static SoundPool effectsPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        private static SoundPool singlePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        public static int notEnoughMoneySound;
        public static int singleCoinSound;
        public static int spendSound;
        public static int addMoneySound;

        public static void play(int soundId) {
            if (soundOn) {
                // Both volumes at 1, priority 1, no loop, normal rate.
                effectsPool.play(soundId, 1, 1, 1, 0, 1.0f);
            }
        }

        /**
         * Reads SOUND_ON, then loads four asset files; an IOException on one stops the rest but
         * keeps the ids already loaded.
         */
        public static void load(Context applicationContext) throws IOException {
            soundOn = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("SOUND_ON", true);
            AssetManager assets = applicationContext.getAssets();
            try (AssetFileDescriptor fd = assets.openFd("sounds_1/not_enough_money_1.mp3")) { notEnoughMoneySound = effectsPool.load(fd, 1); }
            try (AssetFileDescriptor fd = assets.openFd("sounds_1/single_coin_1.mp3")) { singleCoinSound = effectsPool.load(fd, 1); }
            try (AssetFileDescriptor fd = assets.openFd("sounds_1/spend_money_1.mp3")) { spendSound = effectsPool.load(fd, 1); }
            try (AssetFileDescriptor fd = assets.openFd("sounds_1/add_money_1.mp3")) { addMoneySound = effectsPool.load(fd, 1); }
        }
    }

    /**
     * Content model read by Gson from JSON, also saved to disk and passed through Bundles by
     * serialization.
     */
    class ContentData extends TimedConfig {
        @Expose
        @SerializedName("main_picture")
        public String mainPicture;
        @Expose
        @SerializedName("content")
        public List<ContentPage> content;

        /**
         * Inner, non-static class, so serializing a page also serializes its enclosing
         * ContentData.
         */
        public class ContentPage implements Serializable {
            @Expose
            @SerializedName("name")
            public String name;
            @Expose
            @SerializedName("picture")
            public String picture;
            @Expose
            @SerializedName("buttons")
            public List<ContentButton> buttons;

            public class ContentButton implements Serializable {
                @Expose
                @SerializedName("name")
                public String name;
                @Expose
                @SerializedName("cost")
                public Integer cost;
                /**
                 * Without Expose it is still read, because the Gson used here does not exclude
                 * unannotated fields.
                 */
                @SerializedName("page")
                public String page;
            }
        }
    }

    /**
     * Settings read by Gson; the field initializers are the defaults for keys missing from the
     * JSON and for a new instance when nothing is stored.
     */
    class AppSettings extends TimedConfig {
        @Expose
        @SerializedName("feed_back_email")
        public String feedbackEmail;
        /**
         * Shows the rate dialog on every Nth count of RateDialogHelper.
         */
        @Expose
        @SerializedName("rate_dialog_frequency")
        public int rateDialogFrequency = 15;
        @Expose
        @SerializedName("start_balance")
        public int startBalance = 5;
        /**
         * In hours; CoinTimer multiplies by 3 600 000.
         */
        @Expose
        @SerializedName("add_coins_period")
        public float addCoinsPeriod = 3;
        @Expose
        @SerializedName("add_coins_period_count")
        public int addCoinsPeriodCount = 3;
        @Expose
        @SerializedName("reward_coins_add")
        public int rewardCoinsAdd = 2;
        @Expose
        @SerializedName("publisher_id")
        public String publisherId = "ca-app-pub-3940256099942544";
        @Expose
        @SerializedName("admob_app_id")
        public String admobAppId = "ca-app-pub-3940256099942544~3347511713";
        @Expose
        @SerializedName("admob_baner_id")
        public String admobBannerId = "ca-app-pub-3940256099942544/6300978111";
        @Expose
        @SerializedName("admob_interstitial_id")
        public String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";
        @Expose
        @SerializedName("admob_reward_id")
        public String admobRewardId = "ca-app-pub-3940256099942544/5224354917";
        /**
         * In seconds; ActivityWatcher multiplies by 1000.
         */
        @Expose
        @SerializedName("return_ads_delay")
        public long returnAdsDelay = 60;
        @Expose
        @SerializedName("enable_return_ads")
        public boolean enableReturnAds = true;
        /**
         * A value of 0 is treated as 1 by AdController.
         */
        @Expose
        @SerializedName("interstitial_frequency")
        public int interstitialFrequency = 5;
        @Expose
        @SerializedName("enable_exit_ads")
        public boolean enableExitAds = false;
        @Expose
        @SerializedName("enable_splash_ads")
        public boolean enableSplashAds = false;
        @Expose
        @SerializedName("privacy_policy_url")
        public String privacyPolicyUrl = "https://www.your.com/privacyurl";
        @Expose
        @SerializedName("main_menu_grid_rows")
        public int mainMenuGridRows = 1;
    }

    /**
     * Adds fetch bookkeeping to fetched configuration so a stored copy knows when it is due for a
     * refresh.
     */
    class TimedConfig implements Serializable {
        public TimedConfig() {
            state = new TimedConfig.FetchState();
        }

        public boolean isDue() {
            // A never-fetched object has fetchedAt 0, so the elapsed time covers the whole epoch
            // and it is always due.
            return TimeUtil.toHours(elapsedMillis()) >= requestFrequencyHours;
        }

        public long elapsedMillis() {
            return System.currentTimeMillis() - state.fetchedAt;
        }

        public long remainingMillis() {
            // For 12 hours fetched 2 hours ago: 43 200 000 − 7 200 000 = 36 000 000 ms. Overdue
            // values become 0.
            long remainingInMs = TimeUtil.toMillis(requestFrequencyHours) - elapsedMillis();
            return remainingInMs > 0 ? remainingInMs : 0;
        }

        public static class FetchState implements Serializable {
            public boolean hasFetched;
            public long fetchedAt;
        }

        @Expose
        @SerializedName("request_frequency_hours")
        public float requestFrequencyHours = 12;
        public FetchState state;
    }

    /**
     * Names the manager classes the annotated manager reads from during its onInit.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface DependsOn {
        Class[] types();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface BindView {
        int viewId();

        /**
         * Binds fields marked with BindView, starting from the topmost class below the stop class
         * and going down to the runtime class. The stop class's own fields are not bound.
         */
        class ViewInjector {
            public static void bindViews(Object root, Class fragmentClass, View fragmentView) {
                Class clazz = root.getClass();
                bindFieldsInClass(root, clazz, fragmentClass, fragmentView);
            }

            private static void bindFieldsInClass(Object root, Class current, Class viewClass, View fragmentView) {
                if (viewClass.equals(current)) return;
                // Recursing first binds superclass fields before subclass fields.
                bindFieldsInClass(root, current.getSuperclass(), viewClass, fragmentView);
                Field[] fields = current.getDeclaredFields();
                for (Field f : fields) {
                    BindView bindAnnotation = f.getAnnotation(BindView.class);
                    if (bindAnnotation == null) continue;
                    // An id missing from the view tree gives null, which is stored without error.
                    View view = fragmentView.findViewById(bindAnnotation.viewId());
                    try {
                        f.setAccessible(true);
                        f.set(root, view);
                    } catch (Exception e) {
                        // A failed set, such as a type mismatch, stops binding with the field name
                        // in the message.
                        throw new RuntimeException("Cant bind View " + f.getName());
                    }
                }
            }
        }
    }

    /**
     * Runs onReady once the number of recorded arrivals reaches required. A repeated non-null item
     * is ignored, while null items count on every arrival.
     */
    class CountdownGate {
        private int required;
        private Runnable onReady;
        private final List<Object> seen = new ArrayList<>();

        public CountdownGate(int required, Runnable onReady) {
            this.required = required;
            setOnReady(onReady);
        }

        public void reset() {
            seen.clear();
            onReady = null;
        }

        public void arrive(Object item) {
            if (item != null && seen.contains(item)) return;
            seen.add(item);
            boolean loaded = seen.size() >= required;
            // Also runs on every arrival past the threshold, so onReady must tolerate repeats.
            if (loaded && onReady != null)
                onReady.run();
        }

        public void setOnReady(Runnable onReady) {
            this.onReady = onReady;
        }
    }

    /**
     * Fetches one configuration object through Retrofit and reports SUCCESS or ERROR to its
     * listeners. The factory picks which ConfigApi call to make.
     */
    class ApiFetcher<TData extends TimedConfig> implements Callback<TData> {
        public final ObserverList<FetchStatus> listeners;

        private Converter<Call<TData>, ConfigApi> factory;
        private TData data;
        private Call<TData> call;
        private boolean loading;

        public ApiFetcher(Converter<Call<TData>, ConfigApi> factory) {
            listeners = new ObserverList<>();
            this.factory = factory;
        }

        private void onDataReceived(TData data) {
            loading = false;
            this.data = data;
            // The fetch time is stamped before listeners run, so a saved copy carries it for later
            // isDue checks.
            this.data.state.fetchedAt = System.currentTimeMillis();
            this.data.state.hasFetched = true;
            listeners.dispatch(ApiFetcher.FetchStatus.SUCCESS);
        }

        private void request() {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://stumb")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ConfigApi api = retrofit.create(ConfigApi.class);
            call = factory.apply(api);
            // CALL QUERY TO SERVER USING API CALL
            call.enqueue(this);
        }

        public void load() {
            if (loading)
                Logger.log("already loading");
            loading = true;
            request();
        }

        @Override
        public void onResponse(Call<TData> call, Response<TData> response) {
            TData data = response.body();
            // An HTTP error or an empty body takes the failure path, just like a network error.
            if (response.isSuccessful() && data != null) onDataReceived(data);
            else
                onFailure(call, null);
        }

        @Override
        public void onFailure(Call<TData> call, Throwable t) {
            loading = false;
            listeners.dispatch(FetchStatus.ERROR);
        }

        public TData getData() {
            return data;
        }

        public void cancelCall() {
            // Cancels only the most recent call.
            if (call != null)
                call.cancel();
        }

        public enum FetchStatus {SUCCESS, ERROR}
    }

    /**
     * Loads data from the remote API, keeps the last fetched copy in storage
     * and falls back to it (or to the defaults) when needed.
     *
     * @param <TData>
     */
    class RemoteLoader<TData extends TimedConfig> {
        public final TaskList onLoaded;

        private Handler handler;
        private boolean requireSuccess;
        private ApiFetcher<TData> fetcher;
        private TData fallback;
        private TData override;
        private TData current;
        private StoredItem<TData> store;
        private long retryDelayMs = 1000;

        public RemoteLoader(boolean mandatory, StoredItem<TData> store, Converter<Call<TData>, ConfigApi> factory) {
            this.onLoaded = new TaskList();
            this.handler = new Handler();
            this.store = store;
            requireSuccess = mandatory;
            // The stored copy, or the default when no file exists, is read once here and serves as
            // the fallback.
            fallback = store.get();
            fetcher = new ApiFetcher<>(factory);
            fetcher.listeners.addListener(this::onFetchResult);
        }

        private void setCurrent(TData data) {
            // Falling back does not rewrite storage; only newly fetched data is saved.
            if (data != fallback)
                store.set(data);
            current = data;
            notifyLoaded();
        }

        /**
         * Counts as success when the loader is not mandatory, the fetch succeeded, or a stored
         * copy exists; a failed fetch then keeps the stored copy (or the defaults) as it is.
         * Otherwise the fetch is retried after retryDelayMs (1000 ms), with no limit.
         */
        private void onFetchResult(ApiFetcher.FetchStatus status) {
            boolean success = !requireSuccess || status == ApiFetcher.FetchStatus.SUCCESS || store.hasValue();
            if (success) setCurrent(status == ApiFetcher.FetchStatus.SUCCESS ? fetcher.getData() : fallback);
            else
                handler.postDelayed(fetcher::load, retryDelayMs);
        }

        private void notifyLoaded() {
            // Tasks run once per registration; they are cleared after each notify.
            onLoaded.runAll();
            onLoaded.clear();
        }

        public TData get() {
            // The first call fixes the result, so later setCurrent calls do not change what get()
            // returns.
            if (override == null)
                override = current;
            if (override == null)// nothing fetched: use the stored data or the defaults
                override = fallback;
            return override;
        }

        public void refresh() {
            // Fresh stored data notifies at once and schedules a fetch for when it becomes due.
            // For example, if it was fetched 2 hours ago with a 12 hour period, the fetch runs in
            // 10 hours.
            if (!fallback.isDue()) {// stored data is still fresh, fetch again later
                handler.postDelayed(fetcher::load, fallback.remainingMillis());
                notifyLoaded();
                return;
            }
            fetcher.load();
        }

        public void cancel() {
            // Clears pending retries and delayed loads, cancels the request in flight and drops
            // waiting tasks.
            handler.removeCallbacksAndMessages(null);
            fetcher.cancelCall();
            onLoaded.clear();
        }
    }

    abstract class Subject<T> {
    }

    class ObserverList<T> extends Subject<Consumer<T>> {
        private ArrayList<Consumer<T>> listeners = new ArrayList<>();

        public void addListener(Consumer<T> listener) {
            listeners.add(listener);
        }

        public void dispatch(T data) {
            // Dispatches over a copy, so a listener may add others during dispatch; new ones are
            // not called in this round.
            List<Consumer<T>> onceListeners = new ArrayList<>(listeners);
            for (Consumer<T> listener : onceListeners)
                listener.accept(data);
        }
    }

    class TaskList extends Subject<Runnable> {
        private ArrayList<Runnable> tasks = new ArrayList<>();

        public void runAll() {
            // Runs over a copy so tasks can register more tasks; null entries are skipped.
            List<Runnable> onceListeners = new ArrayList<>(tasks);
            for (Runnable task : onceListeners) {
                if (task == null) continue;
                task.run();
            }
        }

        public void addTask(Runnable run) {
            tasks.add(run);
        }

        public void clear() {
            tasks.clear();
        }
    }

    interface Supplier<T> {
        T get();
    }

    interface Converter<T, U> {
        T apply(U t);
    }

    interface Consumer<T> {
        void accept(T t);
    }

    /**
     * Lifecycle base for managers: init() once, readiness reported once to the listeners
     * registered by then, and release() to undo it. Listeners are cleared after they are notified.
     */
    abstract class BaseManager {

        public interface ManagerListener {
            /**
             * Called once the manager is ready.
             *
             * @param manager
             */
            void onChanged(BaseManager manager);
        }

        private List<ManagerListener> listeners = new ArrayList<>();
        private boolean initialized;
        private boolean notified;
        private Handler handler = new Handler();

        private void beforeNotify() {

        }


        protected abstract void onRelease();

        protected abstract void onInit(Sr sr);

        public void addListener(ManagerListener managerListener) {
            listeners.add(managerListener);
        }

        protected void postDelayed(Runnable task, long delay) {
            // Ignored before init and after release, so late scheduling never outlives the
            // manager.
            if (!initialized) return;
            handler.postDelayed(task, delay);
        }

        public final void init(Sr sr) {
            // A second init throws until release() resets the flag.
            if (initialized) {// a manager can be initialized only once
                String msg = "manager already initialized: " + this.getClass().getSimpleName();
                throw new RuntimeException(msg);
            }
            // Set before onInit so onInit can post tasks and notify listeners.
            initialized = true;
            onInit(sr);
        }

        public void release() {
            // Listeners are dropped even for a manager that was never initialized.
            listeners.clear();
            Logger.log(getClass().getSimpleName() + " call Release");
            if (!initialized) return;
            initialized = false;
            notified = false;
            handler.removeCallbacksAndMessages(null);
            // Exceptions from onRelease are caught, and Logger discards the message.
            SafeRunner.runSafely(this::onRelease, "cant release manager " + getClass().getSimpleName());
        }

        protected void notifyListeners() {
            if (!initialized) return;
            // A second notify in the same init cycle does nothing.
            if (notified) return;
            notified = true;
            beforeNotify();
            List<ManagerListener> onceListeners = new ArrayList<>(listeners);
            for (ManagerListener listener : onceListeners)
                listener.onChanged(this);
            listeners.clear();
        }
    }

    /**
     * Fragment base with a fixed order: inflate the annotated layout, bind BindView fields, then
     * setupViews. At destroy it cancels pending posts, then calls releaseViews.
     */
    abstract class BaseFragment extends Fragment {
        protected Context context;
        protected Sr activity;
        protected View rootView;
        private Handler handler;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout comes from the nearest Layout annotation below BaseFragment; a subclass
            // without one throws here.
            rootView = inflater.inflate(LayoutResolver.layoutIdOf(this, BaseFragment.class), container, false);
            return rootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            handler = new Handler();
            this.context = context;
            // The cast requires the host activity to be an Sr.
            activity = (Sr) getActivity();
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            BindView.ViewInjector.bindViews(this, BaseFragment.class, rootView);
            setupViews();
        }

        /**
         * Only valid after onAttach(Context) has created the handler.
         */
        public void postDelayed(Runnable task, long delay) {
            handler.postDelayed(task, delay);
        }


        protected abstract void setupViews();

        protected abstract void releaseViews();

        @Override
        public final void onDestroyView() {
            super.onDestroyView();
            // Cancels delayed tasks before releaseViews, so none touches views that are gone.
            handler.removeCallbacksAndMessages(null);
            releaseViews();
        }
    }

    class TimeUtil {
        /**
         * 3 600 000 ms per hour; toMillis truncates, so 1.5 hours gives 5 400 000.
         */
        public static float toHours(long millis) {
            return (float) (millis / 3.6E06);
        }

        public static long toMillis(float hours) {
            return (long) (hours * 3.6E06);
        }
    }

    /**
     * Custom view base that inflates its own Layout, if any, into itself and then binds its
     * BindView fields. The super constructor has already applied the rounded background.
     */
    abstract class LayoutFrame extends CornerFrameLayout {
        protected Context appContext;
        private boolean attached;

        public LayoutFrame(Context context) {
            super(context);
            setup(context);
        }

        public LayoutFrame(Context context, AttributeSet attrs) {
            super(context, attrs);
            setup(context);
        }

        public LayoutFrame(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setup(context);
        }

        private void setup(Context context) {
            appContext = context;
            // Checking first avoids the exception layoutIdOf throws for a subclass without a
            // layout.
            if (LayoutResolver.hasLayout(this, LayoutFrame.class))
                inflate(context, LayoutResolver.layoutIdOf(this, LayoutFrame.class), this);
            BindView.ViewInjector.bindViews(this, LayoutFrame.class, this);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            this.attached = true;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            this.attached = false;
        }
    }

    // no-op logger
    class Logger {
        public static void log(Object msg) {
        }

        public static void log(String msg) {
        }
    }

    class SafeRunner {
        /**
         * Catches any Throwable, including errors, and passes only the given message to Logger.
         */
        public static void runSafely(Runnable task, String errorLog) {
            try {
                task.run();
            } catch (Throwable e) {
                Logger.log(errorLog);
            }
        }
    }

    class ViewStyler {
        public static void roundCorners(View view, float cornerRadius) {
            // Only a plain color background is replaced, keeping its color; other or missing
            // backgrounds are left unchanged.
            if (!(view.getBackground() instanceof ColorDrawable)) return;
            GradientDrawable roundCornerDrawable = new GradientDrawable();
            roundCornerDrawable.setCornerRadius(cornerRadius);
            roundCornerDrawable.setColor(((ColorDrawable) view.getBackground()).getColor());
            view.setBackground(roundCornerDrawable);
            // On API 21 and above, the outline follows the rounded shape, so shadows and clipping
            // match it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    }
                });
        }
    }

    class FileUtil {
        /**
         * Any failure, from a missing file to an incompatible class, gives null instead of an
         * exception.
         */
        public static <T extends Serializable> T readObject(String filename) {
            try (FileInputStream stream = new FileInputStream(filename)) {
                return (T) new ObjectInputStream(stream).readObject();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Errors are printed, not thrown, so callers cannot tell whether the write worked.
         */
        public static void writeObject(Serializable store, String path) {
            try {
                File file = new File(path);
                if (!file.exists())
                    file.createNewFile();

                FileOutputStream fileStream = new FileOutputStream(path);
                ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
                objectStream.writeObject(store);
                objectStream.flush();
                objectStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static boolean exists(String path) {
            return new File(path).exists();
        }
    }

    /**
     * Frame layout that rounds its color background by a radius read from R.styleable.MFL.
     */
    class CornerFrameLayout extends FrameLayout {
        private float cornerRadius;

        public CornerFrameLayout(Context context) {
            // No attributes here, so the radius stays 0 and only the drawable type changes.
            super(context);
            applyCorners(context);
        }

        public CornerFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The super constructor has already applied any XML background, so it is present when
            // the corners are applied.
            readCornerRadius(context, attrs);
            applyCorners(context);
        }

        public CornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            readCornerRadius(context, attrs);
            applyCorners(context);
        }

        private void applyCorners(Context context) {
            ViewStyler.roundCorners(this, cornerRadius);
        }

        /**
         * Reads index 0 of R.styleable.MFL, and 0 when it is absent.
         */
        private void readCornerRadius(Context context, AttributeSet attrs) {
            TypedArray styledAttribs = context.obtainStyledAttributes(attrs, R.styleable.MFL);
            cornerRadius = styledAttribs.getDimension(0, 0);
            styledAttribs.recycle();
        }
    }

    /**
     * Initializes a set of managers and runs a callback once all of them are ready.
     */
    class CompletionTracker {
        private Sr activity;
        private ManagerList tasks;
        private Runnable onAllDone;
        private int doneCount;

        public CompletionTracker(Sr activity) {
            tasks = new ManagerList();
            this.activity = activity;
        }

        /**
         * Counts every readiness call; because each manager notifies at most once per init,
         * reaching the list size means all of them are ready.
         */
        private void onTaskDone(BaseManager manager) {
            doneCount += 1;
            if (doneCount < tasks.size()) return;
            if (onAllDone != null)
                onAllDone.run();
        }

        public void releaseAll() {
            for (BaseManager task : tasks)
                task.release();
            tasks.clear();
        }

        public void start(Runnable onDone) {
            onAllDone = onDone;
            // Listeners are added before any start call, so a manager that notifies inside its own
            // init is still counted.
            tasks.addListenerToAll(this::onTaskDone);
            tasks.startDependent(activity);
            tasks.initializeRoots(activity);
        }

        public void addTask(BaseManager dependencyLoader) {
            tasks.add(dependencyLoader);
        }
    }
}
