// Stand-in for Godot's plugin base class, which can't run here (the engine is native code): the members
// that the plugin and its host use. emitSignal checks a signal as the engine does and hands it to the Godot.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.view.View;

import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public View onMainCreate(Activity activity) {
        return null;
    }

    public void onMainResume() {
    }

    public void onMainPause() {
    }

    public abstract String getPluginName();

    public abstract Set<SignalInfo> getPluginSignals();

    /** Refuses a signal that getPluginSignals() does not declare, or arguments of other types. */
    protected void emitSignal(String signalName, Object... signalArgs) {
        for (SignalInfo signal : getPluginSignals()) {
            if (!signal.getName().equals(signalName)) {
                continue;
            }
            Class<?>[] types = signal.getParamTypes();
            boolean matches = types.length == signalArgs.length;
            for (int i = 0; matches && i < types.length; i++) {
                matches = types[i].isInstance(signalArgs[i]);
            }
            if (!matches) {
                throw new IllegalArgumentException("Arguments don't match signal " + signalName);
            }
            godot.onPluginSignal(signalName, signalArgs);
            return;
        }
        throw new IllegalArgumentException("Signal " + signalName + " is not declared");
    }
}
