// Stand-in for Fabric API's class of this name: only the members the mod calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Appends the mapping to the game's options.keyMappings and returns it. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        Options options = Minecraft.getInstance().options;
        KeyMapping[] all = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        all[all.length - 1] = mapping;
        options.keyMappings = all;
        return mapping;
    }
}
