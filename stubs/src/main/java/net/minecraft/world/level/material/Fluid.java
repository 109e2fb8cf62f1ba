// Stand-in for Minecraft 26.2's class of this name: a type only.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
