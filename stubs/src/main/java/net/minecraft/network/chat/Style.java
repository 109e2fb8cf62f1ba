// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.network.chat;

public class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
