// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
