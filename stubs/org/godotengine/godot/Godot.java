// Stand-in for Godot's engine object, which can't run here (the engine is native code): it holds the
// game's Activity and receives the signals that plugins emit, as the engine hands them to scripts.
package org.godotengine.godot;

import android.app.Activity;

public class Godot {
    private final Activity activity;

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Receives each signal that a plugin emits; the host overrides it to pass them on to its scripts. */
    public void onPluginSignal(String signalName, Object... signalArgs) {
    }
}
