// Stand-in for Minecraft 26.2's class of this name: a connection whose server counts the player's play time.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.stats.Stats;

public class ClientPacketListener {
    private final LocalPlayer player;
    private int serverPlayTime;

    public ClientPacketListener(LocalPlayer player) {
        this.player = player;
    }

    /** The server's PLAY_TIME for this player +1. */
    public void tick() {
        serverPlayTime++;
    }

    public void setServerPlayTime(int ticks) {
        serverPlayTime = ticks;
    }

    /** A stats request is answered with the server's PLAY_TIME in the player's stats counter. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundClientCommandPacket command
                && command.action() == ServerboundClientCommandPacket.Action.REQUEST_STATS) {
            System.out.println("[packet] REQUEST_STATS");
            player.getStats().setValue(Stats.CUSTOM, Stats.PLAY_TIME, serverPlayTime);
        }
    }
}
