/*
 * Checks the plugin against the engine's contract and the ad flows, recording every emitted signal
 * as a describe string in order, so each assertion compares a whole sequence. setUp replaces
 * IronSource's static State, so each test starts from a new network. Tests steer the outcome by
 * setting loadError, showError or reward before a call, and they read back what the SDK received.
 * Every call goes through GodotHostExample.call, so callbacks posted to the main looper have run
 * by the time it returns.
 */
package com.zalvilia.ironsourceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IronSourcePluginTest {
    /**
     * Matches IronSourceError.toString for code 509, which describe appends after the signal name.
     */
    private static final String NO_FILL = "errorCode:509, errorMessage:No fill";
    private static final String SHOW_FAILED = "errorCode:520, errorMessage:Show failed";
    private final List<String> signals = new ArrayList<>();
    private IronSource.State sdk;
    private Activity activity;
    private GodotPlugin plugin;
    private FrameLayout overlay;

    @Before
    public void setUp() throws Exception {
        // Without this reset, readiness flags, show counts and leftover errors from an earlier
        // test would carry over.
        sdk = IronSource.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Godot godot = new Godot(activity) {
            @Override
            public void onPluginSignal(String signalName, Object... signalArgs) {
                signals.add(GodotHostExample.describe(signalName, signalArgs));
            }
        };
        plugin = GodotHostExample.loadPlugins(godot).get("IronSourcePlugin");
        // The cast requires onMainCreate to return a FrameLayout; the banner tests read the banner
        // as its first child.
        overlay = (FrameLayout) plugin.onMainCreate(activity);
        activity.setContentView(overlay);
    }

    private void call(String name, Object... args) throws Exception {
        GodotHostExample.call(plugin, name, args);
    }

    @Test
    public void manifestRegistersThePluginWithItsSignals() {
        assertEquals("com.zalvilia.ironsourceplugin", activity.getPackageName());
        assertTrue(plugin instanceof IronSourcePlugin);
        Set<String> names = new HashSet<>();
        for (SignalInfo signal : plugin.getPluginSignals()) {
            names.add(signal.getName());
        }
        // Comparing sets ignores order but fails on any signal that is extra or missing.
        assertEquals(Set.of("rewarded_availability_changed", "rewarded", "rewarded_show_failed",
                "interstitial_ready", "interstitial_closed", "interstitial_load_failed", "interstitial_show_failed",
                "banner_load_failed", "banner_loaded", "rewarded_unavailable", "ready_for_load_ads"), names);
    }

    @Test
    public void initStartsTheSdkWithTheKey() throws Exception {
        call("Init", "app-key");
        assertEquals("app-key", sdk.appKey);
        // trackNetworkState stays null until shouldTrackNetworkState is called.
        assertEquals(true, sdk.trackNetworkState);
        assertEquals(List.of("ready_for_load_ads", "rewarded_availability_changed true"), signals);
    }

    @Test
    public void showRewardedEmitsEachRewardOnce() throws Exception {
        call("ShowRewarded");
        // Before Init, rewardedAvailable is false, so the test expects no show at all.
        assertEquals(List.of("rewarded_unavailable"), signals);
        assertEquals(0, sdk.shows);
        call("Init", "app-key");
        signals.clear();
        call("ShowRewarded");
        // The reward is captured when a show starts: the first show emits coins 10, while the
        // second show, with no reward, emits nothing yet still counts, which gives 2 shows.
        sdk.reward = null;
        call("ShowRewarded");
        assertEquals(List.of("rewarded coins 10"), signals);
        assertEquals(2, sdk.shows);
    }

    @Test
    public void interstitialIsShownOnlyWhenReady() throws Exception {
        call("Init", "app-key");
        signals.clear();
        call("ShowInterstitial");
        assertEquals(0, sdk.shows);
        call("LoadInterstitial");
        call("ShowInterstitial");
        // showInterstitial clears interstitialReady, so the test expects this second show, made
        // without a new load, to be refused.
        call("ShowInterstitial");
        assertEquals(List.of("interstitial_ready", "interstitial_closed"), signals);
        assertEquals(1, sdk.shows);
    }

    @Test
    public void noFillAndFailedShowsAreReportedWithTheError() throws Exception {
        call("Init", "app-key");
        signals.clear();
        sdk.loadError = new IronSourceError(509, "No fill");
        call("LoadInterstitial");
        // takeLoadError consumes the error, so the second load succeeds.
        call("LoadInterstitial");
        sdk.showError = new IronSourceError(520, "Show failed");
        call("ShowInterstitial");
        // The interstitial show consumed the first error, so it is set again here.
        sdk.showError = new IronSourceError(520, "Show failed");
        call("ShowRewarded");
        assertEquals(List.of("interstitial_load_failed " + NO_FILL, "interstitial_ready",
                "interstitial_show_failed " + SHOW_FAILED, "rewarded_show_failed " + SHOW_FAILED), signals);
    }

    @Test
    public void bannerLoadsFullWidthAtTheBottomOfTheOverlay() throws Exception {
        call("CreateAndLoadBanner");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(List.of("banner_loaded"), signals);
    }

    @Test
    public void bannerIsLoadedAgainAfterNoFill() throws Exception {
        // The error fails only the first banner load; the expected list requires the plugin to
        // load again after it fails.
        sdk.loadError = new IronSourceError(509, "No fill");
        call("CreateAndLoadBanner");
        assertEquals(List.of("banner_load_failed " + NO_FILL, "banner_loaded"), signals);
    }

    @Test
    public void destroyAndDetachBannerRemovesIt() throws Exception {
        // Destroying with no banner yet is expected not to throw.
        call("DestroyAndDetachBanner");
        call("CreateAndLoadBanner");
        IronSourceBannerLayout banner = (IronSourceBannerLayout) overlay.getChildAt(0);
        // from Godot's thread
        Executors.newSingleThreadExecutor().submit(((IronSourcePlugin) plugin)::DestroyAndDetachBanner).get();
        // Runs whatever the worker thread posted to the main looper before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(banner.isDestroyed());
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void consentAndMetaDataReachTheSdk() throws Exception {
        call("SetConsent", true);
        call("SetMetaData", "is_child_directed", "true");
        assertEquals(true, sdk.consent);
        // Map.of equality also rules out any other entries.
        assertEquals(Map.of("is_child_directed", "true"), sdk.metaData);
    }

    @Test
    public void resumeAndPauseReachTheSdkWithTheGamesActivity() {
        plugin.onMainResume();
        plugin.onMainPause();
        // assertSame requires the exact activity object, not an equal one.
        assertSame(activity, sdk.resumed);
        assertSame(activity, sdk.paused);
    }
}
