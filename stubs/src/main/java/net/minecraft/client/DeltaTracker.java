// Stand-in for Minecraft 26.2's interface of this name: only the members the mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    /** A whole tick per frame; what the host runner passes to the HUD. */
    DeltaTracker ONE = new DeltaTracker() {
    };
}
