/*
 * Plays the engine's part for the plugin inside a Robolectric JVM. loadPlugins reads the app's
 * manifest meta-data and builds each named plugin class around the given Godot. call invokes a
 * script-visible method by reflection and then drains the main looper, so any callbacks posted
 * there have run before it returns. run() connects every signal the plugin declares to a Godot
 * that prints them, attaches the plugin's view, resumes it, drives a sequence of script calls, and
 * then pauses it. describe formats a signal as one line and is shared with IronSourcePluginTest.
 */
package com.zalvilia.ironsourceplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Godot's part for the plugin, and no more, and prints each signal that the game's scripts receive.
 * Run it with: mvn test -Dtest=GodotHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GodotHostExample {
    /** Constructs, as the engine does, each plugin that the app's meta-data names, by its plugin name. */
    static Map<String, GodotPlugin> loadPlugins(Godot godot) throws Exception {
        Activity activity = godot.getActivity();
        Bundle metaData = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        Map<String, GodotPlugin> plugins = new HashMap<>();
        for (String key : metaData.keySet()) {
            // Only keys with this prefix name a plugin, and the value is the class's full name;
            // the class needs a public constructor taking Godot, or getConstructor throws and no
            // plugin is loaded.
            if (key.startsWith("org.godotengine.plugin.v2.")) {
                GodotPlugin plugin = (GodotPlugin) Class.forName(metaData.getString(key))
                        .getConstructor(Godot.class).newInstance(godot);
                // Two plugins with the same name overwrite each other, and HashMap iteration order
                // decides which one stays.
                plugins.put(plugin.getPluginName(), plugin);
            }
        }
        return plugins;
    }

    /** A script's call by name, through @UsedByGodot methods only; then the SDK's callbacks arrive. */
    static void call(GodotPlugin plugin, String name, Object... args) throws Exception {
        // getMethods includes inherited public methods; every overload with this name and the
        // annotation is invoked with the same arguments, and a name with no match does nothing.
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UsedByGodot.class)) {
                method.invoke(plugin, args);
            }
        }
        // For example, Init's availability callback is posted to the main looper and is emitted as
        // a signal only when this idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, ("rewarded", "coins", 10) gives "rewarded coins 10", and a signal with no
     * arguments gives just its name.
     */
    static String describe(String signalName, Object... signalArgs) {
        StringBuilder text = new StringBuilder(signalName);
        for (Object arg : signalArgs) {
            text.append(' ').append(arg);
        }
        return text.toString();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Set<String> connected = new HashSet<>();
        Godot godot = new Godot(activity) {
            @Override
            public void onPluginSignal(String signalName, Object... signalArgs) {
                if (connected.contains(signalName)) {
                    System.out.println(describe(signalName, signalArgs));
                }
            }
        };
        GodotPlugin ads = loadPlugins(godot).get("IronSourcePlugin");
        View overlay = ads.onMainCreate(activity);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (SignalInfo signal : ads.getPluginSignals()) {
            connected.add(signal.getName());
        }
        // Resumes before the calls, in the order the engine calls the lifecycle methods.
        ads.onMainResume();

        // Consent and meta-data are set before Init.
        call(ads, "SetConsent", true);
        call(ads, "SetMetaData", "is_child_directed", "false");
        call(ads, "Init", "example-app-key");
        // Because each call idles the looper, Init's availability callback has already run by the
        // time ShowRewarded starts.
        call(ads, "ShowRewarded");
        call(ads, "LoadInterstitial");
        call(ads, "ShowInterstitial");
        call(ads, "CreateAndLoadBanner");
        call(ads, "DestroyAndDetachBanner");
        ads.onMainPause();
    }
}
