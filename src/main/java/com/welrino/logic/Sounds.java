package com.welrino.logic;

import com.welrino.config.Opt;
import com.welrino.config.S;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Event Sounds (Phase changes, Warning) and feedback sounds.
 */
public final class Sounds {
    private Sounds() {}

    /** Time of the last played event sound, for throttling. */
    private static long lastPlayed;

    /** Resolves the selected sound and returns null for "Off". */
    public static SoundEvent event(Opt.SoundChoice choice) {
        return switch (choice) {
            case OFF -> null;
            case PLING -> SoundEvents.NOTE_BLOCK_PLING.value();
            case BELL -> SoundEvents.BELL_BLOCK;
            case CHIME -> SoundEvents.NOTE_BLOCK_CHIME.value();
            case HARP -> SoundEvents.NOTE_BLOCK_HARP.value();
            case XYLOPHONE -> SoundEvents.NOTE_BLOCK_XYLOPHONE.value();
            case FLUTE -> SoundEvents.NOTE_BLOCK_FLUTE.value();
            case AMETHYST -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case ORB -> SoundEvents.EXPERIENCE_ORB_PICKUP;
            case LEVEL_UP -> SoundEvents.PLAYER_LEVELUP;
        };
    }

    /**
     * Plays an event sound if sounds are enabled.
     */
    public static void play(Opt.SoundChoice choice) {
        if (!S.SOUNDS.on()) return;
        preview(choice);
    }

    /** Plays the sound regardless of the sound switch, at most once per 250 ms. */
    public static void preview(Opt.SoundChoice choice) {
        SoundEvent event = event(choice);
        if (event == null) return;
        long now = System.currentTimeMillis();
        // All sounds share one 250 ms throttle, so a warning right after a phase-change sound is
        // dropped.
        if (now - lastPlayed < 250) return;
        lastPlayed = now;
        float volume = S.SOUND_VOLUME.i() / 100f;
        // Volume 0 returns after the throttle timestamp has already been set.
        if (volume <= 0f) return;
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(event, 1.0f, volume));
    }

    /** Soft menu click, controlled by {@code SOUND_MENU}. */
    public static void click() {
        if (!S.SOUNDS.on() || !S.SOUND_MENU.on()) return;
        // The click plays at least at 5% volume even at a volume setting of 0, scaled by 0.6: e.g.
        // 50 gives 0.3.
        float volume = Math.max(0.05f, S.SOUND_VOLUME.i() / 100f) * 0.6f;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, volume));
    }
}
