// Stand-in for Godot's SignalInfo, which can't run here: a signal's name and argument types.
package org.godotengine.godot.plugin;

public class SignalInfo {
    private final String name;
    private final Class<?>[] paramTypes;

    public SignalInfo(String name, Class<?>... paramTypes) {
        this.name = name;
        this.paramTypes = paramTypes;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }
}
