// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
