// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only the event, volume and pitch, without the game's source, position or attenuation.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent event;
    private final float volume;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent event, float volume, float pitch) {
        this.event = event;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, volume, pitch);
    }

    public SoundEvent getEvent() {
        return event;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
