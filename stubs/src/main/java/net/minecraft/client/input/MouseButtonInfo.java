// Stand-in for Minecraft 26.2's record of this name: only the members the mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
