/*
 * Connects a Godot Android game to the IronSource ad SDK for rewarded videos, interstitials and a
 * bottom banner. Godot calls the @UsedByGodot methods, which post their SDK work to the activity's
 * UI thread. SDK listener callbacks report back to scripts by emitting the signals declared in
 * getPluginSignals. Init has to run first: it installs the rewarded and interstitial listeners,
 * initializes the SDK and then emits ready_for_load_ads. A reward is held in mPlacement between
 * the reward and close callbacks, and the banner sits inside the FrameLayout that onMainCreate
 * gives to Godot.
 */
package com.zalvilia.ironsourceplugin;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArraySet;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public class IronSourcePlugin extends GodotPlugin {
    /**
     * Placement from the latest reward callback, kept until the rewarded video closes; null means
     * there is no pending reward to report.
     */
    private Placement mPlacement;
    /**
     * Log tag shared by every Log.d call in this class.
     */
    String TAG = "godot";

    /**
     * Taken from Godot at construction and used for every runOnUiThread post and every SDK call
     * that needs an activity.
     */
    private Activity activity = null;
    /**
     * Container built in onMainCreate; banners are added to it and removed from it, and it is made
     * visible when a banner loads.
     */
    private FrameLayout mBannerParentLayout = null;
    /**
     * Current banner view, replaced on each CreateAndLoadBanner call and passed to destroyBanner
     * on teardown.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout = null;

    public IronSourcePlugin(Godot godot) {
        super(godot);
        this.activity = godot.getActivity();
    }

    @Override
    public View onMainCreate(Activity activity) {
        // Godot adds the returned view to its layout, and this gives the banner a parent to attach
        // to.
        mBannerParentLayout = new FrameLayout(activity);
        return mBannerParentLayout;
    }

    @Override
    public String getPluginName() {
        return "IronSourcePlugin";
    }

    @Override
    public void onMainResume() {
        // Passes the activity's resume on to the SDK, paired with the pause forwarding below.
        IronSource.onResume(activity);
    }

    @Override
    public void onMainPause() {
        IronSource.onPause(activity);
    }

    /**
     * This method enables you to register your plugin's signals with Godot so that they can be emitted
     * to any connected GDScript or C# methods
     */
    @Override
    public Set<SignalInfo> getPluginSignals() {
        // Names and argument types declared here must match the emitSignal calls, e.g. "rewarded"
        // is emitted with a String reward name and an Integer amount.
        Set<SignalInfo> signals = new ArraySet<>();

        signals.add(new SignalInfo("rewarded_availability_changed", Boolean.class));

        signals.add(new SignalInfo("rewarded", String.class, Integer.class));

        signals.add(new SignalInfo("rewarded_show_failed", String.class));

        signals.add(new SignalInfo("interstitial_ready"));

        signals.add(new SignalInfo("interstitial_closed"));

        signals.add(new SignalInfo("interstitial_load_failed", String.class));

        signals.add(new SignalInfo("interstitial_show_failed", String.class));

        signals.add(new SignalInfo("banner_load_failed", String.class));

        signals.add(new SignalInfo("banner_loaded"));

        // Emitted by ShowRewarded when no video is available, in place of showing one.
        signals.add(new SignalInfo("rewarded_unavailable"));

        // Emitted from Init's UI-thread task only after IronSource.init has returned.
        signals.add(new SignalInfo("ready_for_load_ads"));

        return signals;
    }

    @UsedByGodot
    public void SetConsent(boolean consent) {
        // The consent flag is captured by the Runnable, so the SDK call happens later on the UI
        // thread, not in the caller's thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "IronSource: set consent - " + consent);
                IronSource.setConsent(consent);
            }
        });
    }

    @UsedByGodot
    public void SetMetaData(String param, String value) {
        // Both strings are captured and passed to the SDK unchanged on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "IronSource: set meta data - " + param + " " + value);
                IronSource.setMetaData(param, value);
            }
        });
    }

    @UsedByGodot
    public void Init(String appKey) {
        Log.d(TAG, "IronSource: Init");

        // Listeners are set before IronSource.init so callbacks fired after init find their
        // handlers, and ready_for_load_ads is emitted only once init has been called.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                SetRewardedListeners();
                SetInterstitialListeners();
                IronSource.init(activity, appKey);
                emitSignal("ready_for_load_ads");
            }
        });

        // Not inside the posted task, so this runs at once on the calling thread.
        IronSource.shouldTrackNetworkState(activity, true);
    }

    @UsedByGodot
    public void ShowRewarded() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // When no video is available, scripts get rewarded_unavailable instead of a silent
                // no-op.
                if (IronSource.isRewardedVideoAvailable()) {
                    Log.d(TAG, "Iron Source: show rewarded");
                    IronSource.showRewardedVideo();
                } else {
                    emitSignal("rewarded_unavailable");
                }
            }
        });
    }

    @UsedByGodot
    public void ShowInterstitial() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // If no interstitial is ready, nothing is shown and no signal is emitted; scripts
                // should wait for interstitial_ready after LoadInterstitial.
                if (IronSource.isInterstitialReady()) {
                    Log.d(TAG, "Iron Source: show interstitial");
                    IronSource.showInterstitial();
                }
            }
        });
    }

    @UsedByGodot
    public void LoadInterstitial() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Iron Source: load interstitial");
                // The outcome arrives through the interstitial listener as interstitial_ready or
                // interstitial_load_failed.
                IronSource.loadInterstitial();
            }
        });
    }

    private void SetRewardedListeners() {
        // Called from Init's task, which is already on the UI thread, so Activity.runOnUiThread
        // runs this at once and the listener is in place before IronSource.init.
        activity.runOnUiThread(new Runnable() {
            public void run() {


                IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Log.d(TAG, "Iron Source: rewarded closed");
                        // Example: a reward with name Coins and amount 10 is stored, then on close
                        // "rewarded" is emitted with ("Coins", 10) and the field is cleared, so a
                        // later close with no new reward emits nothing.
                        if (mPlacement != null) {
                            emitSignal("rewarded", mPlacement.getRewardName(), mPlacement.getRewardAmount());
                            mPlacement = null;
                        }
                    }

                    @Override
                    public void onRewardedVideoAvailabilityChanged(boolean available) {
                        Log.d(TAG, "Iron Source: rewarded availability changed - " + available);
                        // The availability flag is forwarded as is, letting scripts enable or
                        // disable a reward button.
                        emitSignal("rewarded_availability_changed", available);
                    }

                    @Override
                    public void onRewardedVideoAdStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdEnded() {
                    }

                    @Override
                    public void onRewardedVideoAdRewarded(Placement placement) {
                        Log.d(TAG, "Iron Source: rewarded");
                        // Only stores the placement; the signal waits until the close callback so
                        // the game grants the reward after the ad leaves the screen.
                        mPlacement = placement;
                    }

                    @Override
                    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                        Log.d(TAG, "Iron Source: rewarded show failed - " + ironSourceError.toString());
                        // The error's toString text is both logged and sent as the signal's only
                        // argument.
                        emitSignal("rewarded_show_failed", ironSourceError.toString());
                    }

                    @Override
                    public void onRewardedVideoAdClicked(Placement placement) {
                    }
                });

            }
        });
    }

    private void SetInterstitialListeners() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IronSource.setInterstitialListener(new InterstitialListener() {
                    /**
                     * Invoked when Interstitial Ad is ready to be shown after load function was called.
                     */
                    @Override
                    public void onInterstitialAdReady() {
                        Log.d(TAG, "Iron Source: interstitial ready");
                        // Tells scripts that ShowInterstitial will now find an ad ready.
                        emitSignal("interstitial_ready");
                    }

                    /**
                     * invoked when there is no Interstitial Ad available after calling load function.
                     *
                     * @param error - IronSourceError object which represents the reason of loading failure.
                     */
                    @Override
                    public void onInterstitialAdLoadFailed(IronSourceError error) {
                        Log.d(TAG, "Iron Source: interstitial load failed - " + error.toString());
                        // Scripts receive the error text and decide whether to call
                        // LoadInterstitial again.
                        emitSignal("interstitial_load_failed", error.toString());
                    }

                    /**
                     * Invoked when the Interstitial Ad Unit is opened.
                     */
                    @Override
                    public void onInterstitialAdOpened() {
                    }

                    /**
                     * Invoked when the interstitial ad closed and the user goes back to the application screen.
                     */
                    @Override
                    public void onInterstitialAdClosed() {
                        // Emitted with no arguments whenever the user returns from an
                        // interstitial.
                        emitSignal("interstitial_closed");
                    }

                    /**
                     * Invoked when the ad is shown successfully.
                     */
                    @Override
                    public void onInterstitialAdShowSucceeded() {
                    }

                    /**
                     * Invoked when the ad is failed to show.
                     *
                     * @param error - IronSourceError object which represents the reason of show failure.
                     */
                    @Override
                    public void onInterstitialAdShowFailed(IronSourceError error) {
                        Log.d(TAG, "Iron Source: interstitial show failed - " + error.toString());
                        emitSignal("interstitial_show_failed", error.toString());
                    }

                    /**
                     * Invoked when the end user clicked on the interstitial ad.
                     */
                    @Override
                    public void onInterstitialAdClicked() {
                    }
                });
            }
        });
    }


    @UsedByGodot
    public void CreateAndLoadBanner() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A new SMART-sized banner is created on every call, replacing the field's
                // previous reference.
                mIronSourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.SMART);
                // Full width, content height, and bottom gravity place the banner along the bottom
                // edge of the container.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;

                // Index 0 puts the banner first among the container's children.
                mBannerParentLayout.addView(mIronSourceBannerLayout, 0, layoutParams);
                if (mIronSourceBannerLayout != null) {
                    mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                        @Override
                        public void onBannerAdLoaded() {
                            Log.d(TAG, "Iron Source: banner loaded");
                            // The container is shown only once a banner has actually loaded.
                            mBannerParentLayout.setVisibility(View.VISIBLE);
                            emitSignal("banner_loaded");
                        }

                        @Override
                        public void onBannerAdLoadFailed(IronSourceError error) {
                            Log.d(TAG, "Iron Source: banner load failed - " + error.toString());
                            emitSignal("banner_load_failed", error.toString());
                            // retry loading right away
                            IronSource.loadBanner(mIronSourceBannerLayout);
                        }

                        @Override
                        public void onBannerAdClicked() {
                        }

                        @Override
                        public void onBannerAdScreenPresented() {
                        }

                        @Override
                        public void onBannerAdScreenDismissed() {
                        }

                        @Override
                        public void onBannerAdLeftApplication() {
                        }
                    });
                    // Loading starts only after the listener is attached, so the first load result
                    // reaches it.
                    IronSource.loadBanner(mIronSourceBannerLayout);
                }
            }
        });
    }

    @UsedByGodot
    public void DestroyAndDetachBanner() {
        // Logged at once on the calling thread, before the teardown runs on the UI thread.
        Log.d(TAG, "Iron Source: destroy and detach banner");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The field keeps its reference after the banner is destroyed.
                IronSource.destroyBanner(mIronSourceBannerLayout);
                // The container exists only after onMainCreate has run, so removal is skipped
                // while it is still null.
                if (mBannerParentLayout != null) {
                    mBannerParentLayout.removeView(mIronSourceBannerLayout);
                }
            }
        });

    }
}
