// Stand-in for Minecraft 26.2's class of this name: playing a sound prints it.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        if (sound instanceof SimpleSoundInstance s) {
            System.out.println("[sound] " + s.getEvent() + " " + String.format(Locale.ROOT, "%.2f", s.getVolume()));
        } else {
            System.out.println("[sound] " + sound);
        }
    }
}
