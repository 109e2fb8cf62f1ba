// Stand-in for Minecraft 26.2's interface of this name: a marker for block readers.
package net.minecraft.world.level;

public interface BlockGetter {
}
