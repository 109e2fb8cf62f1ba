package com.welrino.gui;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.config.Setting;

/**
 * The active UI colour roles, picked from the Raven style, the Minecraft-style chrome ({@link Vanilla}) or
 * the user's colour settings (with fixed fallbacks under high contrast).
 * Every {@code Ui} element paints through these, so switching the menu style re-skins the whole surface.
 *
 * <p>Colours carry a {@linkplain #alpha transparency}: {@link #apply} folds the current {@code alpha} into
 * every colour that comes out, so one alpha scope makes the surface see-through without touching {@code Ui}.</p>
 */
public final class Theme {
    private Theme() {}

    /** The UI transparency, 0 (invisible) to 1 (opaque), folded into every role by {@link #apply}. */
    public static float alpha = 1f;

    /** The Raven style's accent colour. */
    public static final int RAVEN_ACCENT = 0x6C8CF5;

    private static boolean hc() { return S.HIGH_CONTRAST.on(); }

    /** A colour-role setting: the fallback under high contrast, else the chosen colour. */
    private static int c(Setting.Color s, int hcFallback) { return apply(0xFF000000 | (hc() ? hcFallback : s.rgb())); }

    /** The Raven style: flat dark panels and one accent -- never in high contrast. */
    public static boolean flat() { return S.MENU_STYLE.e() == Opt.MenuStyle.RAVEN && !hc(); }

    /** The Minecraft-style chrome ({@link Vanilla}). */
    private static boolean mc() { return Vanilla.on(); }

    /** An opaque colour, scaled by the current {@link #alpha}. */
    private static int v(int rgb) { return apply(0xFF000000 | rgb); }

    /** Fold the current {@link #alpha} into an ARGB colour. */
    public static int apply(int argb) {
        // Full alpha returns the colour untouched, so opaque rendering takes no rounding.
        if (alpha >= 1f) return argb;
        // A floor of 4: a near-zero (possibly rounded-to-0) alpha would make a surface fully see-through.
        int a = Math.max(Math.round(((argb >>> 24) & 0xFF) * alpha), 4);
        // Only the top byte changes; the RGB bits pass through as they are.
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /** {@code rgb} at an explicit alpha, still scaled by the current {@link #alpha} for screen-wide fades. */
    public static int withAlpha(int rgb, int a) { return apply((Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF)); }

    /** The translucent panel background fill. */
    public static int panel() {
        // Chrome checks run in this order: Minecraft chrome first, then Raven, then user settings,
        // so a Minecraft chrome that is on wins over the Raven style.
        if (mc()) return withAlpha(0x101010, 230);
        if (flat()) return withAlpha(0x2A2D33, 168);
        // High contrast makes the panel opaque black.
        int a = hc() ? 255 : S.MENU_OPACITY.i();
        return withAlpha(hc() ? 0x000000 : S.UI_BG.rgb(), a);
    }

    /** The panel edge: a translucent white hairline under Raven. */
    public static int border() { return flat() ? withAlpha(0xFFFFFF, 72) : mc() ? v(0x6F6F6F) : c(S.UI_BORDER, 0xFFFFFF); }
    /** The header/footer band: a barely-there shade under Raven. */
    public static int header() { return flat() ? withAlpha(0x000000, 48) : mc() ? withAlpha(0x000000, 144) : c(S.UI_HEADER, 0x000000); }
    /** The sidebar background: a dim wash in the Minecraft chrome, translucent-flat under Raven. */
    public static int sidebar() {
        if (mc()) return withAlpha(0x000000, 80);
        if (flat()) return withAlpha(0x2A2D33, 168);
        // The sidebar is 10 steps more opaque than the panel, capped at 255 so it never wraps past
        // a byte.
        return withAlpha(hc() ? 0x000000 : S.UI_SIDEBAR.rgb(), hc() ? 255 : Math.min(255, S.MENU_OPACITY.i() + 10));
    }
    /** The resting-control fill: a translucent-black tint under Raven. */
    public static int button() { return flat() ? withAlpha(0x000000, 72) : mc() ? v(0x6F6F6F) : c(S.UI_BUTTON, 0x000000); }
    /** The selected row fill and main accent: the Raven accent under Raven. */
    public static int selected() { return flat() ? v(RAVEN_ACCENT) : mc() ? v(0x8B8B8B) : c(S.UI_SELECTED, 0xFFFF00); }
    /** The hover wash: a translucent white film under Raven. */
    public static int hover() { return flat() ? withAlpha(0xFFFFFF, 48) : mc() ? v(0xFFFFFF) : c(S.UI_HOVER, 0x00FFFF); }
    /** The text base colour: off-white #F2F3F5 under Raven. */
    public static int text() { return flat() ? v(0xF2F3F5) : mc() ? v(0xFFFFFF) : c(S.UI_TEXT, 0xFFFFFF); }
    /** Section headings. */
    public static int heading() { return flat() ? v(RAVEN_ACCENT) : mc() ? v(0xFFFF55) : c(S.UI_HEADING, 0xFFFF00); }
    /** Labels and secondary text. */
    public static int subtitle() { return flat() ? v(0xC5C8CF) : mc() ? v(0xA0A0A0) : c(S.UI_SUBTITLE, 0xE0E0E0); }
    /** Progress bar. */
    public static int progress() { return flat() ? v(RAVEN_ACCENT) : mc() ? v(0x8B8B8B) : c(S.UI_PROGRESS, 0x00FF00); }
    /** The icon fill. */
    public static int icon() { return flat() ? v(0xE8E9EC) : mc() ? v(0xE0E0E0) : c(S.UI_ICON, 0xFFFFFF); }
    /** Warnings. */
    public static int warning() { return flat() ? v(0xE5534B) : mc() ? v(0xFF5555) : c(S.UI_WARNING, 0xFF4040); }
    /** Success states. */
    public static int success() { return flat() ? v(0x57AB5A) : mc() ? v(0x55FF55) : c(S.UI_SUCCESS, 0x40FF40); }
    /** Disabled text/strokes. */
    public static int disabled() { return flat() ? withAlpha(0xFFFFFF, 64) : mc() ? v(0x505050) : c(S.UI_DISABLED, 0x909090); }
    /** Separators/strokes: the Raven 20% white stroke. */
    public static int separator() { return flat() ? withAlpha(0xFFFFFF, 51) : mc() ? v(0x6F6F6F) : c(S.UI_SEPARATOR, 0xFFFFFF); }
    /** The text-input fill: darker than the Raven panel. */
    public static int input() { return flat() ? withAlpha(0x000000, 85) : mc() ? v(0x000000) : c(S.UI_INPUT, 0x000000); }
    /** Slider fill. */
    public static int slider() { return flat() ? v(RAVEN_ACCENT) : mc() ? v(0xFFFFFF) : c(S.UI_SLIDER, 0xFFFF00); }
    /** The dropdown popup surface. */
    public static int dropdown() { return flat() ? v(0x26282D) : mc() ? v(0x000000) : c(S.UI_DROPDOWN, 0x000000); }

    /** The three stops of the accent gradient (a single flat accent under Raven). */
    public static int accentA() { return selected(); }
    public static int accentB() { return progress(); }
    public static int accentC() { return slider(); }

    /**
     * t is clamped to 0..1. The first half blends A toward B and the second half B toward C, so t
     * = 0.75 gives halfway between B and C.
     */
    public static int accent(float t) {
        if (flat()) return accentA(); // one flat accent on Raven
        t = Math.max(0f, Math.min(1f, t));
        return t < 0.5f ? Anim.lerpColor(accentA(), accentB(), t * 2f)
                : Anim.lerpColor(accentB(), accentC(), (t - 0.5f) * 2f);
    }

    /** Readable text over a background of the given colour. */
    public static int textOn(int bgRgb) {
        // This is the Rec. 601 luma weighting; backgrounds above 150 of 255 get near-black text,
        // others white.
        double lum = 0.299 * ((bgRgb >> 16) & 255) + 0.587 * ((bgRgb >> 8) & 255) + 0.114 * (bgRgb & 255);
        return apply(lum > 150 ? 0xFF101010 : 0xFFFFFFFF);
    }

    /** Blend a colour toward white by {@code amount} (0 keeps it, 1 yields white), keeping its alpha. */
    public static int lighter(int rgb, float amount) {
        // The alpha byte is kept in the target so only RGB moves toward white.
        return Anim.lerpColor(rgb, rgb & 0xFF000000 | 0xFFFFFF, amount);
    }

    /** Blend a colour toward black by {@code amount} (0 keeps it, 1 yields black), keeping its alpha. */
    public static int darker(int rgb, float amount) {
        return Anim.lerpColor(rgb, rgb & 0xFF000000, amount);
    }
}
