// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = () -> "26.2";

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
