// Stand-in for Minecraft 26.2's interface of this name: a marker for packets.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
