package com.welrino.logic;

import com.welrino.config.S;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;

/**
 * Watches the day/night phase every tick: counts phase changes, sends
 * notifications and plays sounds for them, and warns once when the remaining
 * time falls below the configured threshold.
 */
public final class Events {
    private Events() {}

    /**
     * Kept only for identity comparison to detect a level change.
     */
    private static Object lastLevel;
    private static Boolean lastNight;
    /**
     * Starts at MAX_VALUE so the first tick can never count as crossing below the threshold.
     */
    private static long lastSeconds = Long.MAX_VALUE;
    /** letzter ausgewerteter Uhrzeit-Tick (Sprung-Erkennung für Phasenwechsel). */
    private static long lastClock;
    private static boolean warned;

    /** Time of the last phase change in epoch milliseconds. */
    public static long lastSwitchMillis;

    public static void tick(Minecraft mc) {
        if (!CountdownState.available) {
            lastNight = null;
            // The state is reset while unavailable, so the next available tick does not count as a
            // phase change.
            lastSeconds = Long.MAX_VALUE;
            return;
        }
        ClientLevel level = mc.level;
        boolean night = CountdownState.night;
        long clock = CountdownState.worldTick;

        boolean sameLevel = level == lastLevel;
        // A level change or a large clock jump (e.g. /time set) is not a real
        // phase change; no notifications are sent then.
        boolean tickedSmoothly = sameLevel && lastNight != null && Math.abs(clock - lastClock) < 400;

        // Phase change: notification + sound.
        if (lastNight != null && night != lastNight && tickedSmoothly) {
            Stats.phaseChanges++;
            lastSwitchMillis = System.currentTimeMillis();
            if (night) {
                Stats.sunsets++;
                if (S.NOTIFY_NIGHT.on()) {
                    Notifications.event(Notifications.Kind.NIGHT,
                            I18n.get("dnc.note.night_title"), I18n.get("dnc.note.night_text"));
                }
                Sounds.play(S.SOUND_SUNSET.e());
            } else {
                Stats.sunrises++;
                if (S.NOTIFY_DAY.on()) {
                    Notifications.event(Notifications.Kind.DAY,
                            I18n.get("dnc.note.day_title"), I18n.get("dnc.note.day_text"));
                }
                Sounds.play(S.SOUND_SUNRISE.e());
            }
        }
        // A new phase or a fresh start allows the warning again.
        if (lastNight == null || night != lastNight) {
            warned = false;
        }

        // Warning: Remaining Time falls below the threshold.
        long seconds = CountdownState.secondsToSwitch;
        int thresholdSeconds = S.WARN_SECONDS.i();
        if (S.WARN.on()
                && !CountdownState.paused
                && !warned
                && tickedSmoothly
                && seconds <= thresholdSeconds
                && lastSeconds > thresholdSeconds) {
            warned = true;
            Stats.warnings++;
            String time = TimeFormat.countdown(seconds, true, S.ROUNDING.e(), I18n::get);
            if (S.NOTIFY_SOON.on()) {
                String title = I18n.get(night ? "dnc.note.sunrise_soon" : "dnc.note.sunset_soon");
                Notifications.event(Notifications.Kind.WARNING, title,
                        I18n.get("dnc.note.soon_text", time));
            }
            Sounds.play(S.SOUND_WARNING.e());
        }

        // Always stored, so the next tick compares against this tick's values.
        lastSeconds = seconds;
        lastNight = night;
        lastLevel = level;
        lastClock = clock;
    }
}
