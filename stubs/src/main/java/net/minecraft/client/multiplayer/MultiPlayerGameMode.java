// Stand-in for Minecraft 26.2's class of this name: survival mode.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    public MultiPlayerGameMode() {
    }

    /**
     * Always true here, while the game's answer depends on the game mode.
     */
    public boolean canHurtPlayer() {
        return true;
    }
}
