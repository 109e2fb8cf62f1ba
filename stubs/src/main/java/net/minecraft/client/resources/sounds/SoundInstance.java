// Stand-in for Minecraft 26.2's interface of this name: only the members the mod calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
