// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource();

    private LevelResource() {
    }
}
