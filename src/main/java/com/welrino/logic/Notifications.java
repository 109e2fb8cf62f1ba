package com.welrino.logic;

import com.welrino.config.Opt;
import com.welrino.config.S;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of HUD notifications that expire after the configured duration.
 */
public final class Notifications {
    private Notifications() {}

    public enum Kind { INFO, SUCCESS, WARNING, ERROR, DAY, NIGHT }

    public record Note(Kind kind, String title, String text, long start) {}

    private static final List<Note> ACTIVE = new ArrayList<>();

    /** Notification for the current world event (blocked by master switch). */
    public static void event(Kind kind, String title, String text) {
        if (!S.NOTIFY.on()) return;
        add(kind, title, text);
    }

    /** System notification (settings, menu) – errors always, otherwise only when system notifications are on. */
    public static void system(Kind kind, String title, String text) {
        // Errors bypass both the master switch and the system switch.
        if (kind != Kind.ERROR && (!S.NOTIFY.on() || !S.NOTIFY_SYSTEM.on())) return;
        add(kind, title, text);
    }

    private static void add(Kind kind, String title, String text) {
        ACTIVE.add(new Note(kind, title, text, System.currentTimeMillis()));
        while (ACTIVE.size() > S.NOTIFY_MAX.i()) ACTIVE.remove(0);
        Stats.notifications++;
        // Audible cue for warnings and errors when the notification sound is on.
        if (S.NOTIFY_SOUND.on() && (kind == Kind.WARNING || kind == Kind.ERROR)) {
            Sounds.play(Opt.SoundChoice.PLING);
        }
    }

    /** Drops expired notifications (duration plus 600 ms) and returns the live list. */
    public static List<Note> active() {
        long now = System.currentTimeMillis();
        // The extra 600 ms leaves time after the duration; e.g. a 5 s duration keeps a note for
        // 5600 ms.
        long live = S.NOTIFY_DURATION.i() * 1000L + 600;
        ACTIVE.removeIf(n -> now - n.start() > live);
        // The returned list is the live internal one, not a copy.
        return ACTIVE;
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
