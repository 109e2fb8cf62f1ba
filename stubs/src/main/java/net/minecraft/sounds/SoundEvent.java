// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    private final Identifier location;

    public SoundEvent(Identifier location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
