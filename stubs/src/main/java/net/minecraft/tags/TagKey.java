// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public final class TagKey<T> {
    private final Identifier location;

    public TagKey(Identifier location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
