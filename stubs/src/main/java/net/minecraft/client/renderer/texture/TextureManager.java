// Stand-in for Minecraft 26.2's class of this name: textures registered by identifier.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    /** The registered texture, or null (used by the GUI blit). */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
