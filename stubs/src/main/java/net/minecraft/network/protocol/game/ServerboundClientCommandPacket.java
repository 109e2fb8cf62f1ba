// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<Object> {
    public enum Action {
        REQUEST_STATS
    }
}
