package com.welrino.gui;

import com.welrino.config.S;

/** Animation-Hilfen: Fortschritt, Easing und Glättung – samt Reduced-Motion-Bypass. */
public final class Anim {

    private Anim() {}

    /** {@code false}, sobald Reduced Motion aktiv oder die Animationen der Mod aus sind. */
    public static boolean enabled() {
        return S.ANIMATIONS.on() && !S.REDUCED_MOTION.on();
    }

    /** Geschwindigkeitsfaktor aus der Einstellung (mindestens 0.25). */
    public static float speed() { return Math.max(0.25f, S.ANIM_SPEED.i() / 100f); }

    /** Fortschritt 0→1 seit {@code start} über die Dauer; ohne Animationen sofort 1. */
    public static float progress(long start, long durationMs) {
        if (!enabled()) return 1f;
        // Elapsed time over the duration divided by speed, clamped to 0..1; at speed 0.5 a 300 ms
        // animation takes 600 ms, so after 150 ms it is 0.25. The floor of 1 keeps a zero duration
        // from dividing by zero.
        return Math.max(0f, Math.min(1f, (System.currentTimeMillis() - start) / Math.max(1f, durationMs / speed())));
    }

    /** Abbremsende (ease-out cubic) Kurve: schnell gestartet, sanft gelandet. */
    public static float easeOut(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** Nähert aktuellen Wert per Frame-Faktor dem Ziel; ohne Animationen sofort das Ziel. */
    public static float approach(float current, float target, float factor) {
        if (!enabled()) return target;
        // The step factor is capped at 1, so the value never overshoots the target.
        float next = current + (target - current) * Math.min(1f, factor * speed());
        // Snap to the target once within 0.002, otherwise the value would creep toward it forever.
        return Math.abs(target - next) < 0.002f ? target : next;
    }

    /** Mischt zwei ARGB-Farben linear; t 0→von, 1→zu. */
    public static int lerpColor(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = 0;
        // Shifts 0, 8, 16 and 24 cover all four channels, alpha included. The unsigned shift keeps
        // the alpha sign bit out of the channel value.
        for (int s = 0; s <= 24; s += 8) {
            int a = (from >>> s) & 0xFF, b = (to >>> s) & 0xFF;
            r |= (Math.round(a + (b - a) * t) & 0xFF) << s;
        }
        return r;
    }
}
