// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.client.player;

import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final StatsCounter stats = new StatsCounter();

    public LocalPlayer() {
    }

    public StatsCounter getStats() {
        return stats;
    }
}
