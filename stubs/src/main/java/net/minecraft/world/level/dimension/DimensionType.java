// Stand-in for Minecraft 26.2's record of this name: only the members the mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int logicalHeight) {
}
