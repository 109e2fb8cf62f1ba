// Stand-in for Minecraft 26.2's class of this name: the debug screen is never shown.
package net.minecraft.client.gui.components.debug;

/**
 * Always false here, while the game reports whether the debug screen is open.
 */
public class DebugScreenOverlay {
    public boolean showDebugScreen() {
        return false;
    }
}
