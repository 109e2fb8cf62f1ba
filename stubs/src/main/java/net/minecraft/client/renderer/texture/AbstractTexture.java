// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
