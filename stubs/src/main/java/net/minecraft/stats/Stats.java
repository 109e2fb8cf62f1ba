// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");
}
