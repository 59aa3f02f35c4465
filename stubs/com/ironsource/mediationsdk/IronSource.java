// Stand-in for the IronSource ad SDK, an ad service that can't run here: it plays the ad network just
// enough for each flow of the plugin, and calls back later on the main looper, as the SDK calls back on
// the UI thread. What the network decides is changed only by a test, through the State that reset() gives.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    /** What the SDK was given and did, and what the network decides. */
    public static class State {
        public String appKey;
        public Boolean consent, trackNetworkState;
        public final Map<String, String> metaData = new HashMap<>();
        public Activity resumed, paused;
        public int shows;
        /** No fill on the next load, a failure of the next show, the reward (null: closed before it). */
        public IronSourceError loadError, showError;
        public Placement reward = new Placement("coins", 10);
        RewardedVideoListener rewardedListener;
        InterstitialListener interstitialListener;
        boolean rewardedAvailable, interstitialReady;
    }

    private static State state = new State();

    /** A test's own call: a new network, as at a new start of the app. */
    public static State reset() {
        return state = new State();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static IronSourceError takeLoadError() {
        IronSourceError error = state.loadError;
        state.loadError = null;
        return error;
    }

    private static IronSourceError takeShowError() {
        IronSourceError error = state.showError;
        state.showError = null;
        return error;
    }

    public static void init(Activity activity, String appKey) {
        state.appKey = appKey;
        post(() -> {
            state.rewardedAvailable = true;
            state.rewardedListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        state.trackNetworkState = track;
    }

    public static void setConsent(boolean consent) {
        state.consent = consent;
    }

    public static void setMetaData(String key, String value) {
        state.metaData.put(key, value);
    }

    public static void onResume(Activity activity) {
        state.resumed = activity;
    }

    public static void onPause(Activity activity) {
        state.paused = activity;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        state.rewardedListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        state.interstitialListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return state.rewardedAvailable;
    }

    public static void showRewardedVideo() {
        state.shows++;
        IronSourceError error = takeShowError();
        Placement reward = state.reward;
        RewardedVideoListener listener = state.rewardedListener;
        post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdShowFailed(error);
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            if (reward != null) {
                listener.onRewardedVideoAdRewarded(reward);
            }
            listener.onRewardedVideoAdClosed();
        });
    }

    public static void loadInterstitial() {
        IronSourceError error = takeLoadError();
        post(() -> {
            if (error != null) {
                state.interstitialListener.onInterstitialAdLoadFailed(error);
                return;
            }
            state.interstitialReady = true;
            state.interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return state.interstitialReady;
    }

    public static void showInterstitial() {
        state.shows++;
        IronSourceError error = takeShowError();
        InterstitialListener listener = state.interstitialListener;
        state.interstitialReady = false;
        post(() -> {
            if (error != null) {
                listener.onInterstitialAdShowFailed(error);
                return;
            }
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        IronSourceError error = takeLoadError();
        post(() -> {
            if (error != null) {
                banner.bannerListener.onBannerAdLoadFailed(error);
            } else {
                banner.bannerListener.onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroyed = true;
        }
    }
}
