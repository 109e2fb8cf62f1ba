package com.welrino.gui;

/**
 * Timeline of the menu open animation (pure math, no rendering).
 *
 * <p>Times are {@code long} milliseconds since the animation start; easings
 * use the usual {@code 1 − (1 − t)³} shape.</p>
 */
public final class OpenAnimation {
    private OpenAnimation() {}

    /* ---- timeline constants (ms) ---- */
    public static final long TITLE_IN = 650L;
    public static final long TITLE_HOLD_END = 1300L;
    public static final long TITLE_OUT_END = 1750L;
    public static final long PANEL_START = 1250L;
    public static final long PANEL_MS = 600L;
    public static final long ROWS_START = 1600L;
    public static final long ROW_STEP = 70L;
    public static final long ROW_MS = 380L;
    /** Staggering stops here; everything later appears as the last step. */
    public static final int MAX_STAGGER = 12;

    /** Sentinel time value marking the animation as done. */
    public static final long DONE = Long.MAX_VALUE / 4;

    public static float clamp(float t) {
        return Math.max(0.0f, Math.min(1.0f, t));
    }

    public static float easeOut(float t) {
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    public static float easeInOut(float t) {
        // Both halves meet at 0.5: 4 × 0.125 = 0.5 and 1 − 1/2 = 0.5.
        return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3) / 2.0f;
    }

    /** Title alpha: fade in, hold ~0.65 s, fade out. */
    public static float titleAlpha(long t) {
        // The fade-in runs 0–650 ms, the hold runs 650–1300 ms and the fade-out runs 1300–1750 ms.
        if (t >= TITLE_OUT_END) return 0.0f;
        if (t < TITLE_IN) return easeOut(t / (float) TITLE_IN);
        if (t < TITLE_HOLD_END) return 1.0f;
        return 1.0f - easeInOut((t - TITLE_HOLD_END) / (float) (TITLE_OUT_END - TITLE_HOLD_END));
    }

    /** Title scaling: grows in from 0.86 over the fade-in phase, slightly enlarges while fading out. */
    public static float titleScale(long t) {
        if (t < TITLE_IN) return 0.86f + 0.14f * easeOut(t / (float) TITLE_IN);
        if (t < TITLE_HOLD_END) return 1.0f;
        return 1.0f + 0.06f * clamp((t - TITLE_HOLD_END) / (float) (TITLE_OUT_END - TITLE_HOLD_END));
    }

    /** Rise of the title after its hold time, during the fade-out. */
    public static float titleRise(long t) {
        if (t < TITLE_HOLD_END) return 0.0f;
        return 10.0f * easeInOut(clamp((t - TITLE_HOLD_END) / (float) (TITLE_OUT_END - TITLE_HOLD_END)));
    }

    /**
     * Reveal of the heading line, starting {@code 300 ms} after animation start
     * and lasting {@code 700 ms}.
     */
    public static float titleLine(long t) {
        return easeOut(clamp((t - 300L) / 700.0f));
    }

    /** Alpha of the menu panel: fades in from PANEL_START over PANEL_MS. */
    public static float panel(long t) {
        return easeOut(clamp((t - PANEL_START) / (float) PANEL_MS));
    }

    /** Alpha of a row: row {@code index} (0-based), staggered up to MAX_STAGGER. */
    public static float row(long t, int index) {
        long start = ROWS_START + Math.min(index, MAX_STAGGER) * ROW_STEP;
        return easeOut(clamp((t - start) / (float) ROW_MS));
    }

    /** Reveal progress of the heading glyph {@code index} (0-based, left to right). */
    public static float letter(long t, int index) {
        long start = index * 40L;
        // Glyphs start 40 ms apart and each takes 320 ms, so glyph 5 starts at 200 ms.
        return clamp((t - start) / 320.0f);
    }

    /** Spring overshoot curve for letter arrival. */
    public static float easeOutBack(float t) {
        float c = 1.4f;
        // With c = 1.4 the curve is 0 at t = 0 and 1 at t = 1, going above 1 in between.
        return 1.0f + (c + 1.0f) * (float) Math.pow(t - 1.0f, 3) + c * (float) Math.pow(t - 1.0f, 2);
    }

    /** Light sweep across the heading: fractional band position [-0.2,1.2], or &lt;0 inactive. */
    public static float sweep(long t) {
        if (t < 700 || t > 1150) return -1.0f;
        // Runs 700–1150 ms, mapped to −0.2…1.2 so the band enters and leaves fully; 925 ms gives
        // 0.5.
        return (t - 700) / 450.0f * 1.4f - 0.2f;
    }

    /** Flight progress of the title from heading to tab bar [0,1]. */
    public static float fly(long t) {
        return easeInOut(clamp((t - TITLE_HOLD_END) / (float) (TITLE_OUT_END - TITLE_HOLD_END)));
    }

    /** Scale of the menu panel: it grows in from {@code 0.9}, overshooting slightly. */
    public static float panelScale(long t) {
        // The overshoot lets the scale pass 1.0 briefly before settling at exactly 1.0.
        return 0.9f + 0.1f * easeOutBack(clamp((t - PANEL_START) / (float) PANEL_MS));
    }

    /** True once all rows are in and the title is gone, so the effect may be marked as played. */
    public static boolean finished(long t) {
        // Done at 1600 + 12 × 70 + 380 = 2820 ms; the title check at 1750 only matters if the
        // constants change.
        return t >= ROWS_START + MAX_STAGGER * ROW_STEP + ROW_MS && t >= TITLE_OUT_END;
    }
}
