// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.world.level.material;

public final class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
