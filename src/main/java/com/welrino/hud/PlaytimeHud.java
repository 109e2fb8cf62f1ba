package com.welrino.hud;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.logic.TimeFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;

/**
 * The playtime HUD: an optional bracketed label followed by the formatted time,
 * drawn on an optional plate (background, glow, animated gradient border) with
 * optional chevrons on both sides and optional gradient text. Colours, palette,
 * scale and toggles come from {@link S}.
 */
public final class PlaytimeHud {

    public static final int HEIGHT = 13;
    /** Horizontal padding inside the plate, before the first content glyph. */
    static final int PAD_X = 5;
    /** Gap between the bracketed label and the timer right after it. */
    static final int LABEL_GAP = 5;
    public static final int GAP = 3;

    private PlaytimeHud() {
    }

    /**
     * The HUD's vertical anchor: the y of its bottom edge, kept above the status
     * rows (hearts including absorption, the mount-health row and the air row).
     * When the heart rows wrap, their tops rise, so the anchor rises with them.
     */
    public static int statusTop(int screenHeight, boolean survival,
            float maxHealth, float health, float absorb, int armor, int mountHearts,
            boolean airRow) {
        int base = screenHeight - 39;           // above the hearts' top row
        // Each row holds ten mount hearts. For example, 25 hearts give 3 rows, and each row beyond
        // the first lifts the anchor by 10.
        int mountRows = mountHearts > 0 ? (int) Math.ceil(mountHearts / 10.0) : 0;
        if (!survival) {
            // No status bars: only the mount rows can push the anchor up.
            int top = screenHeight - 29;
            if (mountRows > 0)
                top = Math.min(top, base - (mountRows - 1) * 10);
            return top;
        }
        // The number of heart rows is the larger of the maximum and the rounded-up current health,
        // plus absorption, at two points per heart and ten hearts per row. It never falls below
        // one row.
        int heartRows = Math.max(1, (int) Math.ceil(
                (Math.max(maxHealth, (float) Math.ceil(health)) + (int) Math.ceil(absorb)) / 2.0f / 10.0f));
        // As rows are added, the spacing between them shrinks by one pixel per extra row, down to
        // a minimum of 3. For example, three rows space 9 px apart, which lifts the top by 18.
        int hearts = base - (heartRows - 1) * Math.max(10 - (heartRows - 2), 3);
        if (armor > 0) hearts -= 10;            // armour occupies its own row above the hearts
        // With no mount rows, the air row still reserves one 10 px row when it is shown.
        int rightTop = mountRows == 0 ? (airRow ? base - 10 : base)
                                      : base - (mountRows - 1) * 10;
        return Math.min(hearts, rightTop);
    }

    // ---------- formatting (cached: the strings change once per second) ----------

    private static long cachedSeconds = -1;
    private static Object cachedFormat;
    private static String cachedLang = "";
    private static String cachedTime = "";
    private static String cachedLabel = "";

    /** The formatted time, recomputed only on a second / format-setting / language change. */
    public static String timeText(long countedUp) {
        String lang = I18n.get("dnc.phud.label");
        // The format is compared by identity, which works because the setting returns one enum
        // constant per choice. A change of language shows up as a different translated label
        // string.
        if (countedUp != cachedSeconds || cachedFormat != S.PH_FORMAT.e()
                || !lang.equals(cachedLang)) {
            cachedSeconds = countedUp;
            cachedFormat = S.PH_FORMAT.e();
            cachedLang = lang;
            cachedTime = TimeFormat.stopwatch(countedUp, S.PH_FORMAT.e(), I18n::get);
            cachedLabel = lang;
        }
        return cachedTime;
    }

    /** The cached bracketed label, or empty when the label is turned off. */
    public static String labelText() {
        // Before timeText has run once, the cached label is empty, so the label is looked up
        // directly instead.
        return S.PH_LABEL.on() ? (cachedLabel.isEmpty() ? I18n.get("dnc.phud.label") : cachedLabel) : "";
    }

    /** Whether the plate (background or border) is drawn at all. */
    static boolean boxed() {
        return S.PH_BACKGROUND.on() || S.PH_BORDER.on();
    }

    /** Text width at scale 1, including the bold smear's extra pixel per glyph. */
    public static int textWidth(Font font, String text) {
        if (text.isEmpty()) return 0;
        // The bold glyph is drawn a second time one pixel to the right, so each codepoint is one
        // pixel wider. This must match the per-glyph width computed in layout.
        return font.width(text) + (S.PH_BOLD.on() ? text.codePointCount(0, text.length()) : 0);
    }

    /** Width of the whole element at scale 1 (the chevrons and plate padding count). */
    public static int width(Font font, String label, String time) {
        return (boxed() ? PAD_X : 0) * 2 + (S.PH_ARROWS.on() ? (ARROW_W + ARROW_GAP) * 2 : 0)
                + (label.isEmpty() ? 0 : textWidth(font, label) + LABEL_GAP)
                + textWidth(font, time);
    }

    // ---------- gradient palettes (0xRRGGBB stops cycled over the text) ----------

    private static final int[] VIOLET = {0x4B22F2, 0x6A16E4, 0x8E12E8, 0xB01EEE, 0xCC34E6};
    private static final int[] AURORA = {0x22D3EE, 0x2DD4BF, 0x3B82F6, 0x8B5CF6, 0xD946EF, 0xF472B6};
    private static final int[] OCEAN  = {0x22D3EE, 0x38BDF8, 0x3B82F6, 0x6366F1, 0x2DD4BF};
    private static final int[] SUNSET = {0xFBBF24, 0xFB923C, 0xF43F5E, 0xD946EF, 0xF472B6};
    private static final int[] NEON   = {0x4ADE80, 0x22D3EE, 0xA78BFA, 0xF472B6, 0xFACC15};
    private static final int[] ICE    = {0xFFFFFF, 0xBAE6FD, 0x67E8F9, 0x60A5FA, 0xC7D2FE};
    private static final int[] GOLD   = {0xFEF08A, 0xFBBF24, 0xF59E0B, 0xFDBA74, 0xFDE68A};

    private static int[] stops(Opt.GradientStyle style) {
        return switch (style) {
            case AURORA, RAINBOW -> AURORA;
            case VIOLET -> VIOLET;
            case OCEAN -> OCEAN;
            case SUNSET -> SUNSET;
            case NEON -> NEON;
            case ICE -> ICE;
            case GOLD -> GOLD;
        };
    }

    /** Palette colour at {@code position} (0-1, wrapping). */
    public static int gradient(Opt.GradientStyle style, float position) {
        float p = position - (float) Math.floor(position);
        if (style == Opt.GradientStyle.RAINBOW) {
            return hsv(p, 0.62f, 1f);
        }
        int[] s = stops(style);
        float x = p * s.length;
        // Since p is in [0,1), x is below s.length and i is a valid index. The modulo on i + 1
        // wraps the last stop back to the first, so the palette loops without a seam.
        int i = (int) x;
        float t = x - i;
        // Worked example with five stops at p = 0.3: x = 1.5, i = 1 and t = 0.5, which smoothstep
        // leaves at 0.5, giving the midpoint of stops 1 and 2.
        t = t * t * (3 - 2 * t);                // smoothstep: the bands melt into each other
        return lerpRgb(s[i % s.length], s[(i + 1) % s.length], t);
    }

    private static int lerpRgb(int c1, int c2, float t) {
        return (Math.round(((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t) << 16)
                | (Math.round(((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t) << 8)
                | Math.round((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
    }

    private static int hsv(float h, float s, float v) {
        h = (h - (float) Math.floor(h)) * 6f;
        int i = (int) h;
        float f = h - i;
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /** Animation phase in [0,1), or 0 when the animation is off / reduced motion is on. */
    public static float phase(long now) {
        if (!S.PH_ANIMATE.on() || S.REDUCED_MOTION.on()) return 0f;
        // The speed setting is a percentage of an 8-second cycle. At 200 the cycle is 4000 ms and
        // at 50 it is 16000 ms. The Math.max keeps the modulo divisor at least 1 when the speed is
        // very large.
        double cycle = 8000.0 / (S.PH_ANIM_SPEED.i() / 100.0);
        // If the speed setting is 0, the cycle becomes infinite, the cast divisor becomes
        // Long.MAX_VALUE, and the phase stays near 0.
        return (float) ((now % (long) Math.max(1, cycle)) / cycle);
    }

    /** The gradient colour of text column {@code x} fraction (0-1). */
    private static int columnColor(float x, float phase) {
        if (!S.PH_GRADIENT.on()) return S.PH_COLOR.rgb();
        Opt.GradientStyle g = S.PH_PALETTE.e();
        int n = g == Opt.GradientStyle.RAINBOW ? 1 : stops(g).length;
        // Keep the sweep short: color changes along the whole text, never a full palette cycle.
        float extent = g == Opt.GradientStyle.RAINBOW ? 0.85f : (n - 1f) / n;
        return gradient(g, x * extent + phase);
    }

    private static int argb(int rgb, float factor) {
        factor = Math.max(0f, Math.min(1f, factor));
        return com.welrino.gui.Theme.withAlpha(rgb, Math.round(255 * factor));
    }

    /** Draws a single label + time line centred on {@code centerX}, its bottom at {@code bottomY}. */
    public static void draw(GuiGraphicsExtractor g, Font font, int centerX, int bottomY,
            String label, String time, float scale, float alpha, long now) {
        drawLine(g, font, centerX, bottomY, label, time, scale, alpha, now, 1, -1);
    }

    /**
     * Draws up to two lines upward from {@code bottomY}: first the
     * {@code lowerLabel}/{@code lowerTime} line (if {@code lowerTime} is not null),
     * then {@code upper} above it, tinted with the warning colour when
     * {@code upperUrgent}. Returns the y above the last drawn line.
     */
    public static int drawStack(GuiGraphicsExtractor gfx, Font font, int centerX, int bottomY,
            String upper, boolean upperUrgent, String lowerLabel, String lowerTime, float scale, float alpha, long now) {
        int lineHeight = Math.round(HEIGHT * scale);
        int stepY = lineHeight + Math.round(LINE_GAP * scale);
        int y = bottomY;
        if (lowerTime != null) {
            drawLine(gfx, font, centerX, y, lowerLabel, lowerTime, scale, alpha, now, 1, -1);
            y -= stepY;
        }
        if (upper != null) {
            int override = -1;
            float a = alpha;
            if (upperUrgent) {
                override = S.C_WARNING.rgb();
                if (S.WARN_FLASH.on() && !S.REDUCED_MOTION.on())
                    a *= 0.62f + 0.38f * (float) (0.5 + 0.5 * Math.sin(now / 160.0));
            }
            drawLine(gfx, font, centerX, y, "", upper, scale, a, now, 2, override);
            // The upper line is the last one drawn, so no line gap is added after it. Returning y
            // this way matches stackHeight.
            y -= lineHeight;
        }
        return y;
    }

    /** Total scaled height of the stack drawn by {@link #drawStack}. */
    public static int stackHeight(boolean top, boolean bottom, float scale) {
        int lineHeight = Math.round(HEIGHT * scale);
        return (top ? lineHeight : 0) + (bottom ? lineHeight : 0)
                + (top && bottom ? Math.round(LINE_GAP * scale) : 0);
    }

    /** The gap between the two lines of a stack, unscaled. */
    public static final int LINE_GAP = 0;

    /**
     * Snaps a scale to a whole multiple of {@code 1 / guiScale} (at least one such
     * step), so the scaled element lands on whole screen pixels.
     */
    public static float crispScale(float scale, int guiScale) {
        if (guiScale <= 0) return scale;
        // The 0.01 is subtracted before rounding so values just above a half step round down. For
        // example, scale 0.75 at GUI scale 2 gives 1.49, which rounds to 1, so the result is 0.5.
        // The result is never smaller than one step of 1 / guiScale.
        return (Math.max(1, Math.round(scale * guiScale - 0.01f))) / (float) guiScale;
    }

    public static int guiScale() {
        try {
            // This may be called before the window exists, so any runtime failure falls back to
            // scale 1.
            return Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    public static float effectiveScale() {
        return crispScale(S.PH_SCALE.i() / 100f, guiScale());
    }

    // ---- last reported HUD bounds ----
    private static int[] hudBounds;     // {x, y, w, h}
    private static long hudBoundsTime;  // when they were reported, in ms

    /** Records the bounds of the HUD as last drawn. */
    public static void reportHudBounds(int x, int y, int w, int h) {
        hudBounds = new int[]{x, y, w, h};
        hudBoundsTime = System.currentTimeMillis();
    }

    /** A copy of the last reported bounds, or {@code null} if none or stale (>= 0.5 s). */
    public static int[] lastHudBounds() {
        // The bounds are returned as a clone, so callers cannot change the stored array. Bounds
        // older than 500 ms count as absent, so a HUD that has stopped drawing is not reported.
        return hudBounds != null && System.currentTimeMillis() - hudBoundsTime < 500
                ? hudBounds.clone() : null;
    }

    static final int ARROW_W = 9;
    static final int ARROW_GAP = 5;

    /**
     * Draws one element line centred on {@code centerX}, its bottom at
     * {@code bottomY}, at {@code scale} and {@code alpha}. {@code mode} selects the
     * layout cache slot; {@code override >= 0} tints the time and chevrons with a
     * solid colour instead of the configured one.
     */
    public static void drawLine(GuiGraphicsExtractor g, Font font, int centerX, int bottomY,
            String label, String time, float scale, float alpha, long now, int mode, int override) {
        // The translate below uses rounded origins, so the scaled element starts on a whole pixel.
        if (alpha <= 0.02f) return;             // fully away: nothing drawn, costs nothing
        int w = width(font, label, time);
        int h = HEIGHT;
        float ox = centerX - w * scale / 2f;
        float oy = bottomY - h * scale;
        g.pose().pushMatrix();
        g.pose().translate(Math.round(ox), Math.round(oy));
        g.pose().scale(scale, scale);

        float phase = phase(now);
        boolean boxed = boxed();
        int labelX = boxed ? PAD_X : 0;

        // ---- the plate: dark rounded fill with an optional glow ring around it,
        // and an optional gradient border ring. ----
        if (S.PH_BACKGROUND.on()) {
            // The glow ring sits one pixel outside the plate on every side. It is passed the plate
            // width w so its gradient lines up with the text columns.
            if (S.PH_GLOW.on()) ring(g, -1, -1, w + 2, h + 2, phase, 0.16f * alpha, w);
            round2(g, 0, 0, w, h, argb(0x0B0D14, (S.PH_BG_OPACITY.i() / 255f) * alpha));
            // faint top highlight
            g.fill(2, 1, w - 2, 2, argb(0xFFFFFF, 0.07f * alpha));
        }
        if (S.PH_BORDER.on()) ring(g, 0, 0, w, h, phase, 0.62f * alpha, w);

        int textY = 3;
        int labelColor = override >= 0 ? override : S.PH_GRADIENT.on()
                ? (com.welrino.gui.Theme.darker(0xFF000000 | columnColor(0f, phase), 0.12f) & 0xFFFFFF)
                : S.PH_COLOR.rgb();
        // chevrons step one pixel inward every other 600 ms while animating;
        // reduced motion holds them at rest.
        int nudge = S.PH_ANIMATE.on() && !S.REDUCED_MOTION.on() && (now / 600) % 2 == 0 ? 1 : 0;
        if (S.PH_ARROWS.on()) {
            chevrons(g, labelX + nudge, textY, true, labelColor, alpha);
            labelX += ARROW_W + ARROW_GAP;
        }
        int timeX = labelX;
        if (!label.isEmpty()) {
            glyphs(g, font, label, labelX, textY, alpha, phase, false, 0, -1);
            timeX += textWidth(font, label) + LABEL_GAP;
        }
        glyphs(g, font, time, timeX, textY, alpha, phase, true, mode, override);
        if (S.PH_ARROWS.on())
            chevrons(g, timeX + textWidth(font, time) + PAD_X - nudge, textY, false, labelColor, alpha);
        g.pose().popMatrix();
    }

    // ---------- the animated border ----------

    private static void ring(GuiGraphicsExtractor g, int x, int y, int w, int h,
            float phase, float alpha, int spanWidth) {
        if (alpha <= 0.01f) return;
        // Top and bottom stripes carry the horizontal gradient in 3-px bands; the
        // corners and the two vertical edges are flat samples at the extremes.
        for (int px = 2; px < w - 2; px += 3) {
            int end = Math.min(w - 2, px + 3);
            // Each 3 px band samples its centre column, measured relative to the plate so the glow
            // ring (x = -1) and the border line up. The Math.max prevents division by zero when
            // the width is zero.
            int c = argb(columnColor((x + px + 1.5f) / Math.max(1f, spanWidth), phase), alpha);
            g.fill(x + px, y, x + end, y + 1, c);
            g.fill(x + px, y + h - 1, x + end, y + h, c);
        }
        int left = argb(columnColor(0f, phase), alpha);
        int right = argb(columnColor(1f, phase), alpha);
        g.fill(x + 1, y + 1, x + 2, y + 2, left);
        g.fill(x + 1, y + h - 2, x + 2, y + h - 1, left);
        g.fill(x, y + 2, x + 1, y + h - 2, left);
        g.fill(x + w - 2, y + 1, x + w - 1, y + 2, right);
        g.fill(x + w - 2, y + h - 2, x + w - 1, y + h - 1, right);
        g.fill(x + w - 1, y + 2, x + w, y + h - 2, right);
    }

    // ---------- value glyphs: gradient face, soft shadow ----------

    /**
     * Slot-indexed cache of the per-codepoint layout the glyph passes need.
     * Content only changes once a second, so nearly every frame hits this.
     */
    private static final Layout[] LAYOUTS = new Layout[3];

    /**
     * For each codepoint, the layout stores the glyph string, its x offset and its width, plus the
     * total width in pixels. The text and bold flag are the cache key.
     */
    private record Layout(String text, boolean bold, String[] ch, int[] gx, int[] gw, int total) {
    }

    private static Layout layout(Font font, String s, boolean bold, int slot) {
        Layout hit = LAYOUTS[slot];
        // The slot is the mode argument, which must be 0 to 2. Each caller uses its own slot so
        // that alternating texts do not evict each other every frame.
        if (hit != null && hit.bold == bold && hit.text.equals(s)) return hit;

        // Iterate by codepoint so a surrogate pair stays one glyph.
        int n = s.codePointCount(0, s.length());
        String[] ch = new String[n];
        int[] gx = new int[n], gw = new int[n];
        int total = 0;
        for (int i = 0, b = 0; b < s.length(); b += Character.charCount(s.codePointAt(b)), i++) {
            ch[i] = new String(Character.toChars(s.codePointAt(b)));
            gx[i] = total;
            gw[i] = font.width(ch[i]) + (bold ? 1 : 0);
            total += gw[i];
        }
        return LAYOUTS[slot] = new Layout(s, bold, ch, gx, gw, total);
    }

    /** Soft shadow + gradient face (or a solid colour when the gradient is off or
     *  a tint override is given). In gradient mode each column takes the palette
     *  colour under it, cut by a one-pixel scissor. */
    private static void glyphs(GuiGraphicsExtractor g, Font font, String s, int x, int y,
            float alpha, float phase, boolean timeWord, int mode, int override) {
        boolean bold = S.PH_BOLD.on();
        Layout lay = layout(font, s, bold, mode);
        int n = lay.ch.length;
        String[] ch = lay.ch;
        int[] gx = lay.gx, gw = lay.gw;
        // The Math.max keeps the column fraction finite when the text is empty.
        int total = Math.max(1, lay.total);
        // shadow: derived from the override when tinted, otherwise a dark tone
        int shadow = argb(override >= 0 ? (com.welrino.gui.Theme.darker(0xFF000000 | override, 0.8f) & 0xFFFFFF)
                : timeWord && S.PH_GRADIENT.on() ? 0x1A0640 : 0, 0.85f * alpha);
        for (int i = 0; i < n; i++) {
            // Blank glyphs are skipped in every pass. Their width still advances the layout.
            if (ch[i].isBlank()) continue;
            g.text(font, ch[i], x + gx[i] + 1, y + 1, shadow, false);
            if (bold) g.text(font, ch[i], x + gx[i] + 2, y + 1, shadow, false);
        }
        if (timeWord && S.PH_GRADIENT.on() && override < 0) {
            // per pixel column: draw the glyph(s) covering it in that column's colour
            int i = 0;
            for (int cx = 0; cx < total; cx++) {
                while (i < n - 1 && gx[i] + gw[i] <= cx) i++;
                int c = argb(columnColor((cx + 0.5f) / total, phase), alpha);
                // The one-column scissor from y - 1 to y + 9 clips each glyph to a single pixel
                // column. This lets a glyph carry several colours across its width.
                g.enableScissor(x + cx, y - 1, x + cx + 1, y + 9);
                // Both the current glyph and the one before it are drawn, because the column at a
                // glyph's right edge (cx equal to gx + gw) can still hold pixels from that glyph's
                // bold copy.
                for (int j = Math.max(0, i - 1); j <= i; j++)
                    if (!ch[j].isBlank() && cx >= gx[j] && cx <= gx[j] + gw[j]) {
                        g.text(font, ch[j], x + gx[j], y, c, false);
                        if (bold) g.text(font, ch[j], x + gx[j] + 1, y, c, false);
                    }
                g.disableScissor();
            }
        } else {
            int c = override >= 0 ? argb(override, alpha)
                    : timeWord ? argb(S.PH_COLOR.rgb(), alpha) : argb(0xE8ECF4, 0.9f * alpha);
            for (int i = 0; i < n; i++) {
                if (ch[i].isBlank()) continue;
                g.text(font, ch[i], x + gx[i], y, c, false);
                if (bold) g.text(font, ch[i], x + gx[i] + 1, y, c, false);
            }
        }
    }

    // Chevron bitmap ('X' = pixel), pointing right; mirrored for the other side.
    private static final String[] CHEVRON = {
            "XX..XX...",
            ".XX..XX..",
            "..XX..XX.",
            "...XX..XX",
            "..XX..XX.",
            ".XX..XX..",
            "XX..XX...",
    };

    /** Draws a {@link #CHEVRON} with a one-pixel drop shadow and a checkered two-tone face. */
    private static void chevrons(GuiGraphicsExtractor g, int x, int y, boolean pointRight, int color, float alpha) {
        int c = argb(color, alpha);
        int dark = argb(com.welrino.gui.Theme.darker(0xFF000000 | color, 0.35f) & 0xFFFFFF, alpha);
        int shadow = argb(0x0A0420, 0.75f * alpha);
        for (int row = 0; row < CHEVRON.length; row++) {
            String pattern = CHEVRON[row];
            for (int col = 0; col < pattern.length(); col++) {
                if (pattern.charAt(col) != 'X') continue;
                // For left-pointing chevrons the column is mirrored, so the same bitmap serves
                // both sides.
                int cc = pointRight ? col : pattern.length() - 1 - col;
                // All shadow pixels are drawn before any face pixel. This keeps the shadow, offset
                // by (1, 1), from covering neighbouring face pixels.
                g.fill(x + cc + 1, y + row + 1, x + cc + 2, y + row + 2, shadow);
            }
        }
        for (int row = 0; row < CHEVRON.length; row++) {
            String pattern = CHEVRON[row];
            for (int col = 0; col < pattern.length(); col++) {
                if (pattern.charAt(col) != 'X') continue;
                int cc = pointRight ? col : pattern.length() - 1 - col;
                // Parity of column plus row alternates the two tones in a checkerboard. Because +
                // binds tighter than &, this reads as (cc + row) & 1.
                g.fill(x + cc, y + row, x + cc + 1, y + row + 1, (cc + row & 1) == 0 ? c : dark);
            }
        }
    }

    /** Fills a rounded-rectangle footprint in two-pixel corner steps. */
    private static void round2(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x + 2, y, x + w - 2, y + 1, color);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, color);
        // The middle band needs h of at least 4. With a smaller h, the corner strips overlap or
        // invert.
        g.fill(x, y + 2, x + w, y + h - 2, color);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
        g.fill(x + 2, y + h - 1, x + w - 2, y + h, color);
    }
}
