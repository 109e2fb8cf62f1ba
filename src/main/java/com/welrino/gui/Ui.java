package com.welrino.gui;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.hud.Icons;
import com.welrino.hud.PlaytimeHud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Ui {
    private Ui() {
    }

    public static boolean shadow(int color) {
        // Perceived-luma test (0.299/0.587/0.114 weights on the RGB bytes, alpha ignored). A
        // shadow is drawn only for colors brighter than 110 out of 255, so dark text on light
        // fills stays unshadowed. Example: pure white scores 255 and gets a shadow; pure blue
        // scores about 29 and does not.
        return 0.299 * ((color >> 16) & 255) + 0.587 * ((color >> 8) & 255) + 0.114 * (color & 255) > 110;
    }

    public static Opt.FrameStyle frame() {
        return Vanilla.on() || Theme.flat() ? Opt.FrameStyle.FLAT : S.MENU_FRAME.e();
    }

    // Extra scale applied on top of the HUD gui scale when sizing small text.
    public static float renderScale = 1f;

    // Shimmer clock: a 4200ms cycle, shine active only for the first 900ms of
    // each cycle.
    private static final long SHIMMER_PERIOD = 4200L;
    private static final long SHIMMER_RUN = 900L;

    /**
     * The size factor for small type: 0.6x the effective scale, rounded to a
     * whole pixel size, at least 1, and never above 1.
     */
    public static float smallScale() {
        // If this product is 0, the division below yields Infinity and the min clamps it to 1.
        float ambient = PlaytimeHud.guiScale() * renderScale;
        // Rounds the small size to a whole pixel multiple so glyphs land on the pixel grid.
        // Example: ambient 3 gives 0.6*3=1.8, rounded to 2, scale 2/3. Ambient 1 gives 0.6,
        // rounded to 1, ratio 1, so tiny GUIs keep full-size text.
        long target = Math.max(1L, Math.round(ambient * 0.6f));
        // Capped at 1 so small text never draws larger than regular text, even when rounding up
        // would exceed the ambient scale.
        return Math.min(1f, target / ambient);
    }

    public static void small(GuiGraphicsExtractor g, Font font, String text, float x, float y, int color) {
        float scale = smallScale();
        g.pose().pushMatrix();
        // Translate comes before scale so that x and y stay in unscaled GUI units and only the
        // glyphs shrink.
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        // Push and pop must stay paired, or the scale would leak into everything drawn afterwards.
        g.pose().popMatrix();
    }

    public static int smallWidth(Font font, String text) {
        // Must use the same smallScale() as small(), or measured and drawn widths drift apart.
        return Math.round(font.width(text) * smallScale());
    }

    /**
     * Draws text glyph by glyph with one pixel of tracking between glyphs;
     * returns the drawn width.
     */
    public static int spaced(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color) {
        int cursor = x;
        // Steps by code point rather than by char, so surrogate pairs are drawn as one glyph
        // instead of two halves.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            String glyph = new String(Character.toChars(text.codePointAt(i)));
            g.text(font, glyph, cursor, y, color, false);
            cursor += font.width(glyph) + 1;
        }
        // The width includes the trailing 1 px added after the last glyph, so it is one more than
        // spacedWidth() for the same text. It is 0 for empty text.
        return cursor - x;
    }

    public static int spacedWidth(Font font, String text) {
        // One px of tracking between each pair of glyphs, so n glyphs add n-1 px. Empty text gives
        // -1.
        return font.width(text) + text.codePointCount(0, text.length()) - 1;
    }

    // Text shadow only under the vanilla look.
    public static boolean sh() {
        return Vanilla.on();
    }

    // Crisp filled rectangle with 1-px cut corners; vanilla and tiny parts
    // stay plain rects.
    public static void rounded(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (Vanilla.on()) {
            g.fill(x, y, x + w, y + h, color);
            return;
        }
        // Below 3 px a notch would eat the whole side, so tiny parts stay plain rects.
        if (w < 3 || h < 3) {
            g.fill(x, y, x + w, y + h, color);
            return;
        }
        // 1-px corner notch
        g.fill(x + 1, y, x + w - 1, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // Larger corner radius: two 1-px steps per corner (2,1 from the edge).
    // Falls back to rounded() under vanilla, flat theme and for tiny parts.
    public static void round2(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // The stepped corners need at least 2 px at each end plus a body, so anything under 5 px
        // falls back to rounded().
        if (w < 5 || h < 5 || Vanilla.on() || Theme.flat()) {
            rounded(g, x, y, w, h, color);
            return;
        }
        g.fill(x + 2, y, x + w - 2, y + 1, color);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, color);
        // Full-width body spans rows 2 to h-2. The rows above and below narrow by 1 and then 2 px
        // to form the steps.
        g.fill(x, y + 2, x + w, y + h - 2, color);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
        g.fill(x + 2, y + h - 1, x + w - 2, y + h, color);
    }

    // round2 with a vertical gradient across the body (the same step map,
    // colors sampled at each step's row). Flat theme collapses to the top
    // color; vanilla and tiny parts get a plain rectangular gradient.
    public static void round2Gradient(GuiGraphicsExtractor g, int x, int y, int w, int h, int top, int bottom) {
        if (Theme.flat()) {
            rounded(g, x, y, w, h, top);
            return;
        }
        if (w < 5 || h < 5 || Vanilla.on()) {
            g.fillGradient(x, y, x + w, y + h, top, bottom);
            return;
        }
        // rowA and rowB are the gradient's colors at rows 2 and h-2. The body gradient therefore
        // continues seamlessly from the stepped caps, which are sampled at their own rows.
        int rowA = Anim.lerpColor(top, bottom, 2f / h);
        int rowB = Anim.lerpColor(top, bottom, (h - 2f) / h);
        g.fill(x + 2, y, x + w - 2, y + 1, top);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, Anim.lerpColor(top, bottom, 1f / h));
        g.fillGradient(x, y + 2, x + w, y + h - 2, rowA, rowB);
        // Sampled at h-1.5 so this row sits between the body's end color and the bottom cap's
        // color.
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, Anim.lerpColor(top, bottom, (h - 1.5f) / h));
        g.fill(x + 2, y + h - 1, x + w - 2, y + h, bottom);
    }

    // Soft drop shadow: rounded bands around the rect, offset downward and
    // fading outward. Nothing under vanilla and flat theme.
    // `alpha` scales the band opacity.
    public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, float alpha) {
        if (Vanilla.on() || Theme.flat()) {
            return;
        }
        int[] steps = {22, 34, 52};
        for (int i = 0; i < steps.length; i++) {
            // ring runs 3, 2, 1. The widest ring gets the faintest alpha (22) and the innermost
            // the strongest (52). Each band is offset down by 2 px beyond its ring, so the shadow
            // falls below the rect.
            int ring = 3 - i;
            // Each band is expanded by ring-1 px per side. Example: ring 3 on a 20x10 rect draws
            // 24x14 at (x-2, y).
            round2(g, x - ring + 1, y - ring + 3, w + ring * 2 - 2, h + ring * 2 - 2,
                    Theme.withAlpha(0, Math.round(steps[i] * alpha)));
        }
    }

    /** Full-surface fill: the frame style applies (rounded corner steps when enabled). */
    public static void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (frame() == Opt.FrameStyle.ROUNDED) {
            round2(g, x, y, w, h, color);
        } else {
            g.fill(x, y, x + w, y + h, color);
        }
    }

    // Border with stepped corners when the frame style is rounded.
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Any frame other than rounded, and parts too small for the 2 px steps, use the plain 1 px
        // outline.
        if (frame() != Opt.FrameStyle.ROUNDED || w < 5 || h < 5) {
            g.outline(x, y, w, h, color);
            return;
        }
        g.fill(x + 2, y, x + w - 2, y + 1, color);
        g.fill(x + 2, y + h - 1, x + w - 2, y + h, color);
        g.fill(x, y + 2, x + 1, y + h - 2, color);
        g.fill(x + w - 1, y + 2, x + w, y + h - 2, color);
        // The four single pixels are the diagonal step joining each horizontal edge to its
        // vertical edge.
        g.fill(x + 1, y + 1, x + 2, y + 2, color);
        g.fill(x + w - 2, y + 1, x + w - 1, y + 2, color);
        g.fill(x + 1, y + h - 2, x + 2, y + h - 1, color);
        g.fill(x + w - 2, y + h - 2, x + w - 1, y + h - 1, color);
    }

    /**
     * Interactive control box: fill + 1px border per the frame style —
     * ROUNDED uses stepped corners with a gradient fill, FLAT is the raw
     * fill + 1px border, MINECRAFT is the bevel (lighter top/left, darker
     * bottom/right).
     */
    public static void box(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
        // At least 3 px is needed so the 1 px border leaves an inner fill.
        if (w <= 2 || h <= 2) {
            return;
        }
        switch (frame()) {
            case FLAT -> {
                g.fill(x, y, x + w, y + h, border);
                g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
            }
            case MINECRAFT -> {
                g.fill(x, y, x + w, y + h, border);
                g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
                // Bevel strips are drawn after the fill, so they overlay its inner edge rows and
                // columns.
                g.fill(x + 1, y + 1, x + w - 1, y + 2, Theme.lighter(fill, 0.18f));
                g.fill(x + 1, y + 2, x + 2, y + h - 1, Theme.lighter(fill, 0.12f));
                g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, Theme.darker(fill, 0.35f));
                g.fill(x + w - 2, y + 1, x + w - 1, y + h - 2, Theme.darker(fill, 0.25f));
            }
            case ROUNDED -> {
                // The border is drawn as a full round2 and the inner gradient covers all but 1 px,
                // which leaves a stepped ring.
                round2(g, x, y, w, h, border);
                // Palette-aware highlight: lighter(fill) shading down to fill.
                round2Gradient(g, x + 1, y + 1, w - 2, h - 2, Theme.lighter(fill, 0.06f), fill);
                // The highlight line is inset 3 px per side, so narrow boxes skip it to keep it
                // off the corner steps.
                if (w > 8) {
                    g.fill(x + 3, y + 1, x + w - 3, y + 2, Theme.withAlpha(0xFFFFFF, Math.round(18 * Theme.alpha)));
                }
            }
            default -> {
            }
        }
    }

    /** Accent pill sized to its text. */
    public static void pill(GuiGraphicsExtractor g, Font font, String text, int x, int y, int bg, int fg) {
        // The pill is the text width plus 3 px padding per side; the text starts at x+3 to match.
        rounded(g, x, y, font.width(text) + 6, 10, bg);
        g.text(font, text, x + 3, y + 1, fg, sh());
    }

    // Horizontal color sweep drawn column by column with stepped rounded ends.
    public static void hGradient(GuiGraphicsExtractor g, int x, int y, int w, int h, int left, int right) {
        if (Theme.flat()) {
            rounded(g, x, y, w, h, left);
            return;
        }
        for (int i = 0; i < w; i++) {
            // Interpolates from 0 at the first column to 1 at the last. The guard avoids dividing
            // by zero when w is 1.
            int color = Anim.lerpColor(left, right, w <= 1 ? 0 : (float) i / (w - 1));
            // Columns 0 and w-1 are inset 2 px, columns 1 and w-2 by 1 px, forming the rounded
            // ends.
            int inset = i == 0 || i == w - 1 ? 2 : (i == 1 || i == w - 2 ? 1 : 0);
            if (h < 5) {
                // Bars under 5 px tall limit the inset to 1, so end columns don't vanish or
                // invert.
                inset = Math.min(inset, 1);
            }
            g.fill(x + i, y + inset, x + i + 1, y + h - inset, color);
        }
    }

    /**
     * Bold text by double-striking each glyph, with an optional offset
     * shadow in the outline color (0 = none).
     */
    public static void boldText(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, int outline) {
        int cursor = x;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            String glyph = new String(Character.toChars(text.codePointAt(i)));
            if (outline != 0) {
                // Outline copies are offset down 1 and right 1 to 2 px. They are drawn before the
                // face so the face stays on top.
                g.text(font, glyph, cursor + 1, y + 1, outline, sh());
                g.text(font, glyph, cursor + 2, y + 1, outline, sh());
            }
            g.text(font, glyph, cursor, y, color, sh());
            g.text(font, glyph, cursor + 1, y, color, sh()); // double-strike = bold
            // Advances 1 px past each glyph, matching the extra column added by the double strike.
            cursor += font.width(glyph) + 1;
        }
    }

    public static int boldWidth(Font font, String text) {
        // Each glyph gains 1 px from the double strike, so n glyphs add n px, unlike spacedWidth's
        // n-1.
        return font.width(text) + text.codePointCount(0, text.length());
    }

    /** BETA badge: gradient pill with a sparkle crest and a periodic shimmer
     * sweep; returns its width. */
    public static int betaBadge(GuiGraphicsExtractor g, Font font, int x, int y, long now) {
        String label = "BETA";
        if (Theme.flat()) {
            // flat theme: typographic mark only — no fill, no glow, no icon
            g.text(font, label, x + 2, y + 2, Theme.selected(), false);
            return font.width(label) + 4;
        }
        int h = 12;
        // The extra 20 px covers the 14 px crest slot before the label plus padding after it.
        int w = boldWidth(font, label) + 20; // crest slot up front
        boolean hc = S.HIGH_CONTRAST.on();
        int from = hc ? Theme.heading() : Theme.apply(0xFFFFA53D);
        int to = hc ? Theme.heading() : Theme.apply(0xFFFF4F8B);

        if (!hc) {
            // A two-row falloff shadow beneath the badge. It is skipped in high contrast so the
            // badge keeps hard edges.
            g.fill(x + 2, y + h, x + w - 2, y + h + 1, Theme.withAlpha(0x000000, 90));
            g.fill(x + 3, y + h + 1, x + w - 3, y + h + 2, Theme.withAlpha(0x000000, 40));
        }
        hGradient(g, x, y, w, h, from, to);
        g.fill(x + 2, y + 1, x + w - 2, y + 2, Theme.withAlpha(0xFFFFFF, 95));
        g.fill(x + 2, y + h - 2, x + w - 2, y + h - 1, Theme.withAlpha(0x000000, 45));

        boolean animate = S.ANIMATIONS.on() && !S.REDUCED_MOTION.on() && !hc;
        // floorMod keeps the phase in [0, 4200) even for negative timestamps.
        long phase = Math.floorMod(now, SHIMMER_PERIOD);
        if (animate && phase < SHIMMER_RUN) {
            float progress = phase / (float) SHIMMER_RUN;
            // Sweeps the shine from 4 px left of the badge to 4 px past its right edge, so it
            // enters and leaves off-surface. Example: with w=40 and progress 0.5, shine = 22-4 =
            // 18.
            int shine = Math.round(progress * (w + 8)) - 4;
            for (int dx = -3; dx <= 3; dx++) {
                int sx = x + shine + dx;
                // Columns outside the inner body are skipped, so the shine never paints over the
                // rounded end columns.
                if (sx < x + 2 || sx >= x + w - 2) {
                    continue;
                }
                // Brightness falls linearly from the center: dx 0 is full strength, dx ±3 is 1/4.
                float prox = 1f - Math.abs(dx) / 4f;
                g.fill(sx, y + 2, sx + 1, y + h - 2, Theme.withAlpha(0xFFFFFF, Math.round(prox * 120)));
            }
        }

        // 7x7 white sparkle crest.
        int ix = x + 4;
        int iy = y + 2;
        int glyph = Theme.apply(0xFFFFFFFF);
        g.fill(ix + 3, iy, ix + 4, iy + 7, glyph);
        g.fill(ix, iy + 3, ix + 7, iy + 4, glyph);
        g.fill(ix + 2, iy + 2, ix + 5, iy + 5, glyph);
        g.fill(ix + 2, iy + 2, ix + 3, iy + 3, Theme.withAlpha(0xFFFFFF, 160));

        // High contrast uses a readable text color on the flat heading fill and drops the outline
        // (0 means no outline).
        boldText(g, font, label, x + 14, y + 2, hc ? Theme.textOn(from) : glyph,
                hc ? 0 : Theme.withAlpha(0x7A1E3C, 170));
        return w;
    }

    // Bordered chip sized to its text; returns its width.
    public static int chip(GuiGraphicsExtractor g, Font font, String text, int x, int y,
                           int inner, int outer, int textColor) {
        int w = font.width(text) + 8;
        int h = 12;
        if (Theme.flat()) {
            g.text(font, text, x + 4, y + 2, Theme.subtitle(), false);
            return w;
        }
        round2(g, x, y, w, h, outer);
        round2(g, x + 1, y + 1, w - 2, h - 2, inner);
        g.text(font, text, x + 4, y + 2, textColor, sh());
        return w;
    }

    // Brand crest, 16x16: diagonal two-color gradient square with stepped
    // corners and a white moon.
    public static void logo(GuiGraphicsExtractor g, int x, int y, int from, int to) {
        int n = 16;
        for (int i = 0; i < n; i++) {
            int inset = i == 0 || i == n - 1 ? 2 : (i == 1 || i == n - 2 ? 1 : 0);
            // The diagonal split point: row i divides at column n-i, clamped to the row's inset.
            // The upper-left takes the "from" tones and the lower-right the "to" tones.
            int rowLeft = Math.max(inset, Math.min(n - inset, n - i));
            int colorLeft = Anim.lerpColor(Theme.lighter(from, 0.15f), from, (float) i / n);
            int colorRight = Anim.lerpColor(to, Theme.darker(to, 0.25f), (float) i / n);
            // Empty spans are skipped when the split lands at either edge.
            if (rowLeft > inset) {
                g.fill(x + inset, y + i, x + rowLeft, y + i + 1, colorLeft);
            }
            if (rowLeft < n - inset) {
                g.fill(x + rowLeft, y + i, x + n - inset, y + i + 1, colorRight);
            }
        }
        // top white gloss band
        g.fill(x + 2, y + 1, x + n - 2, y + 2, Theme.withAlpha(0xFFFFFF, 70));
        // moon: left half filled, right half only its rim
        int cx = x + n / 2;
        int cy = y + n / 2;
        int moon = Theme.apply(0xFFFFFFFF);
        int radius = 5;
        for (int dy = -radius; dy <= radius; dy++) {
            // The 0.8 added under the root fattens each row so the rim looks round at radius 5.
            // Example: dy=0 gives sqrt(25.8), about 5.08, which rounds to 5.
            int dx = (int) Math.round(Math.sqrt(radius * radius + 0.8 - dy * dy));
            g.fill(cx - dx, cy + dy, cx, cy + dy + 1, moon);
            // The top and bottom two rows fill fully on the right, closing the rim. The other rows
            // draw only the rightmost pixel.
            if (Math.abs(dy) >= radius - 1) {
                g.fill(cx, cy + dy, cx + dx, cy + dy + 1, moon);
            } else {
                g.fill(cx + dx - 1, cy + dy, cx + dx, cy + dy + 1, moon);
            }
        }
    }

    public static void button(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, boolean on, boolean enabled) {
        if (Vanilla.on()) {
            Vanilla.button(g, x, y, w, h, hover, enabled);
            return;
        }
        if (Theme.flat()) {
            // Flat-theme control: a 1px bordered frame with an inset fill.
            int fill = !enabled ? Theme.withAlpha(0x000000, 40)
                    : on ? Theme.selected()
                    : hover ? Theme.withAlpha(0xFFFFFF, 38) : Theme.button();
            int border = !enabled ? Theme.withAlpha(0xFFFFFF, 32)
                    : on ? Theme.lighter(Theme.selected(), hover ? 0.3f : 0.15f)
                    : hover ? Theme.withAlpha(0xFFFFFF, 144) : Theme.border();
            g.fill(x, y, x + w, y + h, border);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
            return;
        }
        int fill = !enabled ? Theme.disabled() : on ? Theme.selected() : Theme.button();
        if (hover && enabled) {
            // Hover blends 55% toward the hover color instead of replacing it, so the on and off
            // states stay distinguishable while hovered.
            fill = Anim.lerpColor(fill, Theme.hover(), 0.55f);
        }
        // Hovered buttons get an accent border.
        box(g, x, y, w, h, fill, hover && enabled
                ? Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 200) : Theme.border());
    }

    public static void textButton(GuiGraphicsExtractor g, Font font, String text, int x, int y, int w, int h, boolean hover, boolean on, boolean enabled) {
        button(g, x, y, w, h, hover, on, enabled);
        if (Theme.flat()) {
            // Flat theme: labels in spaced caps; white, dimmed when disabled.
            int color = !enabled ? Theme.withAlpha(0xFFFFFF, 112) : Theme.apply(0xFFFFFFFF);
            String cap = text.toUpperCase(Locale.ROOT);
            // 6 px total (3 per side) is kept free for padding. Text is truncated first, then
            // re-measured.
            if (spacedWidth(font, cap) > w - 6) {
                cap = ellipsize(font, cap, w - 6);
            }
            // falls back to unspaced text when the spaced caps don't fit
            boolean fit = spacedWidth(font, cap) <= w - 6;
            int capWidth = fit ? spacedWidth(font, cap) : font.width(cap);
            int capX = x + (w - capWidth) / 2;
            // Centers the 8 px-tall glyph line, adding 1 px for odd heights so it sits on the
            // lower pixel.
            int capY = y + (h - 8) / 2 + (h % 2 == 1 ? 1 : 0);
            if (fit) {
                spaced(g, font, cap, capX, capY, color);
            } else {
                g.text(font, cap, capX, capY, color, false);
            }
            return;
        }
        if (Vanilla.on()) {
            // Vanilla label colors: white resting, yellow when on, gray when
            // disabled; always shadowed.
            int color = !enabled ? Theme.apply(0xFFA0A0A0) : on ? Theme.apply(0xFFFFFF55) : Theme.apply(0xFFFFFFFF);
            String fit = ellipsize(font, text, w - 6);
            g.text(font, fit, x + (w - font.width(fit)) / 2, y + (h - 8) / 2 + (h % 2 == 1 ? 1 : 0), color, true);
            return;
        }
        int bg = !enabled ? Theme.disabled() : on ? Theme.selected() : Theme.button();
        if (hover && enabled) {
            bg = Anim.lerpColor(bg, Theme.hover(), 0.55f);
        }
        int fg = enabled ? Theme.textOn(bg) : Theme.withAlpha(0xFFFFFF, 140);
        String fit = ellipsize(font, text, w - 6);
        g.text(font, fit, x + (w - font.width(fit)) / 2, y + (h - 8) / 2 + (h % 2 == 1 ? 1 : 0),
                fg, frame() == Opt.FrameStyle.MINECRAFT && shadow(fg));
    }

    // HUD pill toggle: tinted gradient track, white knob.
    public static void toggle(GuiGraphicsExtractor g, int x, int y, float position, boolean enabled) {
        if (Vanilla.on()) {
            Vanilla.checkbox(g, x + 10, y, position > 0.5f, enabled);
            return;
        }
        if (Theme.flat()) {
            // flat theme: track blending to the selected accent, square pin.
            int grayTrack = Theme.withAlpha(0xFFFFFF, enabled ? 96 : 72);
            rounded(g, x, y + 1, 20, 8, Anim.lerpColor(grayTrack, Theme.selected(), position));
            int grayPin = enabled ? 0xFFFFFFFF : 0xFFE6E7EA;
            // The pin travels 10 px, from the left half of the 20 px track to the right half.
            rounded(g, x + Math.round(position * 10), y, 10, 10, Theme.apply(grayPin));
            return;
        }
        int w = 20;
        int h = 10;
        int from = Anim.lerpColor(Theme.disabled(), Theme.accentC(), position);
        int to = Anim.lerpColor(Theme.disabled(), Theme.accentA(), position);
        if (enabled) {
            from = Theme.lighter(from, 0.12f);
            to = Theme.lighter(to, 0.12f);
        }
        hGradient(g, x, y, w, h, from, to);
        if (position > 0.5f) {
            g.fill(x + 2, y + 1, x + w - 2, y + 2, Theme.withAlpha(0xFFFFFF, 45));
        }
        // The knob is 8 px wide inside a 1 px margin, so it travels w-10 = 10 px.
        int knobX = x + 1 + Math.round(position * (w - 10));
        // Knob: pale face with a darker bottom rim line.
        int rim = Theme.apply(0xFFF6F7FB);
        g.fill(knobX + 2, y + 1, knobX + 6, y + 9, rim);
        // Two overlapping rects form an 8x8 knob with 1 px corners cut.
        g.fill(knobX + 1, y + 2, knobX + 7, y + 8, rim);
        g.fill(knobX + 2, y + 8, knobX + 6, y + 9, Theme.apply(0xFFC9CDD8));
        // On: a check mark on the left of the track; off: a small dot on the right.
        int mark = Theme.withAlpha(0xFFFFFF, 220);
        if (position > 0.5f) {
            g.fill(x + 4, y + 4, x + 5, y + 6, mark);
            g.fill(x + 5, y + 6, x + 6, y + 7, mark);
            g.fill(x + 6, y + 5, x + 7, y + 6, mark);
            g.fill(x + 7, y + 4, x + 8, y + 5, mark);
            g.fill(x + 8, y + 3, x + 9, y + 4, mark);
        } else {
            g.fill(x + w - 6, y + 4, x + w - 4, y + 6, Theme.withAlpha(0xFFFFFF, 140));
        }
    }

    // HUD slider: thin track with gradient fill + knob with a center
    // dimple. `value` in [0, 1].
    public static void slider(GuiGraphicsExtractor g, int x, int y, int w, double value, boolean enabled) {
        if (Theme.flat()) {
            // flat theme: 2px track with a selected-accent fill and a square pin.
            int ty = y + 5;
            // Maps value 0 to the left end and 1 to the last pixel (w-1). Values outside [0, 1]
            // place the pin off the track.
            int fx = x + (int) Math.round(value * (w - 1));
            g.fill(x, ty, x + w, ty + 2, Theme.withAlpha(0xFFFFFF, 72));
            g.fill(x, ty, fx, ty + 2, Theme.selected());
            rounded(g, fx - 2, y + 1, 5, 10, Theme.apply(enabled ? 0xFFFFFFFF : 0xFFE6E7EA));
            return;
        }
        if (Vanilla.on()) {
            Vanilla.sliderTrack(g, x, y, w, 11, enabled);
            // The handle is 6 px wide, so its left edge spans 0 to w-6.
            Vanilla.sliderHandle(g, x + (int) Math.round(value * (w - 6)), y, 6, 11, enabled);
            return;
        }
        int ty = y + 4;
        rounded(g, x, ty, w, 3, Theme.input());
        g.fill(x + 1, ty, x + w - 1, ty + 1, Theme.withAlpha(0x000000, 80)); // inset shadow
        int fx = x + (int) Math.round(value * (w - 1));
        // The fill is drawn only once it spans more than a pixel, since hGradient's stepped ends
        // need width.
        if (fx - x > 1) {
            hGradient(g, x, ty, fx - x + 1, 3, Theme.accentC(),
                    Anim.lerpColor(Theme.accentC(), Theme.accentB(), (float) value));
        }
        int knob = Theme.apply(enabled ? 0xFFFFFFFF : 0xFFE8EAF1);
        g.fill(fx - 2, y + 2, fx + 3, y + 11, Theme.withAlpha(0x000000, 70)); // drop shadow
        // Rounded knob: corners cut by overlapping two rects.
        g.fill(fx - 2, y + 1, fx + 3, y + 10, knob);
        g.fill(fx - 3, y + 2, fx + 4, y + 9, knob);
        // Dimple in the palette's accent.
        g.fill(fx - 1, y + 4, fx + 2, y + 7, Theme.accentA());
    }

    // Square color swatch with a dark border and a top gloss line.
    public static void swatch(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + size, Theme.apply(0xFF000000));
        // Gray under the color, so a translucent swatch color shows over a neutral gray rather
        // than the background.
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, Theme.apply(0xFF808080));
        // Alpha is forced opaque, so the fill always hides the gray underlay.
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, Theme.apply(0xFF000000 | color));
        // Top gloss band
        g.fill(x + 1, y + 1, x + size - 1, y + 2, Theme.withAlpha(0xFFFFFF, 60));
    }

    public static String ellipsize(Font font, String text, int maxWidth) {
        if (maxWidth <= 0) {
            return "";
        }
        // Width checks also cover empty text, which is returned unchanged when maxWidth is
        // positive.
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "\u2026";
        int i = text.length();
        // Trims one char at a time until text plus ellipsis fits. If nothing fits, only the
        // ellipsis is returned, even if it exceeds maxWidth.
        while (i > 0 && font.width(text.substring(0, i) + ellipsis) > maxWidth) {
            i--;
        }
        return text.substring(0, i) + ellipsis;
    }

    public static List<String> wrap(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Each newline starts a new paragraph. An empty paragraph still emits one empty line.
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // Words wider than the line are hard-split. A single char is never split, so one
                // too-wide char overflows.
                while (font.width(word) > maxWidth && word.length() > 1) {
                    if (!line.isEmpty()) {
                        lines.add(line.toString());
                        line = new StringBuilder();
                    }
                    int cut = word.length() - 1;
                    // Keeps at least 1 char per piece, so the loop always makes progress.
                    while (cut > 1 && font.width(word.substring(0, cut)) > maxWidth) {
                        cut--;
                    }
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                String candidate = line.isEmpty() ? word : line + " " + word;
                // A word that doesn't fit pushes the current line. A word that doesn't fit even
                // alone still becomes its own line.
                if (font.width(candidate) > maxWidth && !line.isEmpty()) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    // Small pixel-art glyph per category index; stroke and fill are the
    // caller's colors, the sun and clock are fixed-color sprites.
    public static void categoryIcon(GuiGraphicsExtractor g, int index, int x, int y, int stroke, int fill) {
        // Index 14 has no case and falls to the generic boxed "!".
        switch (index) {
            case 0 -> {
                g.fill(x, y + 4, x + 3, y + 9, fill);
                g.fill(x + 4, y + 2, x + 7, y + 9, stroke);
                g.fill(x + 8, y, x + 11, y + 9, fill);
            }
            case 1 -> Icons.draw(g, Icons.SUN, x - 1, y - 1);   // sun
            case 2 -> Icons.draw(g, Icons.CLOCK, x - 1, y - 1); // clock
            case 3 -> {
                g.outline(x, y, 10, 9, stroke);
                g.fill(x + 2, y + 2, x + 8, y + 4, fill);
                g.fill(x + 2, y + 5, x + 6, y + 7, stroke);
            }
            case 4 -> { // palette swatches
                g.fill(x, y, x + 4, y + 4, Theme.apply(0xFFE53935));
                g.fill(x + 5, y, x + 9, y + 4, Theme.apply(0xFF43A047));
                g.fill(x, y + 5, x + 4, y + 9, Theme.apply(0xFF1E88E5));
                g.fill(x + 5, y + 5, x + 9, y + 9, Theme.apply(0xFFFDD835));
            }
            case 5 -> {
                g.outline(x, y, 11, 9, stroke);
                g.fill(x + 2, y + 2, x + 6, y + 4, fill);
            }
            case 6 -> {
                g.fill(x + 3, y, x + 7, y + 1, stroke);
                g.fill(x + 2, y + 1, x + 8, y + 6, stroke);
                g.fill(x + 1, y + 6, x + 9, y + 7, stroke);
                g.fill(x + 4, y + 8, x + 6, y + 9, fill);
            }
            case 7 -> {
                g.fill(x, y + 3, x + 3, y + 7, stroke);
                g.fill(x + 3, y + 1, x + 5, y + 9, stroke);
                g.fill(x + 7, y + 2, x + 8, y + 8, fill);
                g.fill(x + 9, y + 1, x + 10, y + 9, fill);
            }
            case 8 -> {
                g.fill(x + 3, y, x + 6, y + 9, stroke);
                g.fill(x, y + 3, x + 9, y + 6, stroke);
                g.fill(x + 3, y + 3, x + 6, y + 6, fill);
            }
            case 9 -> {
                g.fill(x + 2, y, x + 7, y + 4, stroke);
                g.fill(x, y + 5, x + 9, y + 9, stroke);
                g.fill(x + 3, y + 1, x + 6, y + 3, fill);
            }
            case 10 -> {
                g.fill(x, y + 6, x + 2, y + 9, stroke);
                g.fill(x + 3, y + 3, x + 5, y + 9, fill);
                g.fill(x + 6, y, x + 8, y + 9, stroke);
            }
            case 11 -> {
                g.fill(x + 3, y, x + 6, y + 3, stroke);
                g.fill(x, y + 3, x + 9, y + 5, stroke);
                g.fill(x + 3, y + 5, x + 6, y + 9, fill);
            }
            case 12 -> {
                g.fill(x, y + 7, x + 10, y + 9, stroke);
                g.fill(x + 1, y + 4, x + 3, y + 7, fill);
                g.fill(x + 4, y + 2, x + 6, y + 7, fill);
                g.fill(x + 7, y, x + 9, y + 7, fill);
            }
            case 13 -> {
                g.outline(x, y, 10, 10, stroke);
                g.fill(x + 3, y + 3, x + 7, y + 7, fill);
            }
            case 15 -> {
                g.fill(x, y + 1, x + 3, y + 9, stroke);
                g.fill(x + 3, y, x + 6, y + 8, fill);
                g.fill(x + 6, y + 1, x + 9, y + 9, stroke);
                g.fill(x + 1, y + 4, x + 2, y + 5, fill);
                g.fill(x + 7, y + 3, x + 8, y + 4, fill);
            }
            case 16 -> {
                g.fill(x + 1, y, x + 10, y + 10, stroke);
                g.fill(x + 2, y + 1, x + 9, y + 9, Theme.withAlpha(0x000000, 150));
                g.fill(x + 3, y + 2, x + 8, y + 4, fill);
                g.fill(x + 3, y + 5, x + 8, y + 6, stroke);
                g.fill(x + 3, y + 7, x + 7, y + 8, stroke);
            }
            case 17 -> {
                g.fill(x, y + 1, x + 5, y + 9, stroke);
                g.fill(x + 6, y + 1, x + 11, y + 9, stroke);
                g.fill(x + 5, y + 2, x + 6, y + 10, fill);
                g.fill(x + 1, y + 3, x + 4, y + 4, fill);
                g.fill(x + 1, y + 5, x + 4, y + 6, fill);
                g.fill(x + 7, y + 3, x + 10, y + 4, fill);
                g.fill(x + 7, y + 5, x + 10, y + 6, fill);
            }
            case 18 -> {
                g.fill(x, y + 3, x + 3, y + 7, stroke);
                g.fill(x + 3, y + 2, x + 5, y + 8, stroke);
                g.fill(x + 5, y + 1, x + 7, y + 9, stroke);
                g.fill(x + 7, y, x + 8, y + 10, fill);
                g.fill(x + 2, y + 7, x + 4, y + 10, stroke);
                g.fill(x + 9, y + 3, x + 10, y + 7, fill);
            }
            default -> { // generic: boxed "!"
                g.outline(x, y, 10, 10, stroke);
                g.fill(x + 4, y + 2, x + 6, y + 6, fill);
                g.fill(x + 4, y + 7, x + 6, y + 8, fill);
            }
        }
    }

    // Favorite star: 7x7 pixel-art; unfilled draws it translucent.
    public static void star(GuiGraphicsExtractor g, int x, int y, boolean filled, int gold) {
        // Each span is {x, y, width} on a single row.
        int[][] spans = {{3, 0, 1}, {3, 1, 1}, {0, 2, 7}, {1, 3, 5}, {2, 4, 3}, {1, 5, 2}, {4, 5, 2}, {0, 6, 1}, {6, 6, 1}};
        for (int[] span : spans) {
            g.fill(x + span[0], y + span[1], x + span[0] + span[2], y + span[1] + 1,
                    filled ? gold : Theme.withAlpha(gold, 90));
        }
    }

    // Reset icon: an 8x7 ring with an arrowhead at its top-left.
    public static void resetIcon(GuiGraphicsExtractor g, int x, int y, int color) {
        g.fill(x + 2, y, x + 6, y + 1, color);          // top
        g.fill(x + 1, y + 1, x + 2, y + 2, color);
        g.fill(x + 6, y + 1, x + 7, y + 2, color);
        g.fill(x, y + 2, x + 1, y + 5, color);          // left side
        g.fill(x + 7, y + 2, x + 8, y + 5, color);      // right side
        g.fill(x + 1, y + 5, x + 2, y + 6, color);
        g.fill(x + 6, y + 5, x + 7, y + 6, color);
        g.fill(x + 2, y + 6, x + 6, y + 7, color);      // bottom
        // arrowhead
        g.fill(x - 1, y + 1, x + 2, y + 2, color);
        g.fill(x, y, x + 1, y + 3, color);
    }

    public static void arrow(GuiGraphicsExtractor g, int x, int y, int color) {
        // Downward-pointing 7x4 triangle.
        g.fill(x, y, x + 7, y + 1, color);
        g.fill(x + 1, y + 1, x + 6, y + 2, color);
        g.fill(x + 2, y + 2, x + 5, y + 3, color);
        g.fill(x + 3, y + 3, x + 4, y + 4, color);
    }

    // Close cross: two 1px diagonals in a 7x7 box.
    public static void cross(GuiGraphicsExtractor g, int x, int y, int color) {
        for (int i = 0; i < 7; i++) {
            g.fill(x + i, y + i, x + i + 1, y + i + 1, color);
            g.fill(x + 6 - i, y + i, x + 7 - i, y + i + 1, color);
        }
    }

    // Keyboard key: a label on a raised cap with a shadow under it.
    // Draws from y to y+16; returns its width.
    public static int keycap(GuiGraphicsExtractor g, Font font, String label, int x, int y) {
        int w = Math.max(16, font.width(label) + 10);
        int h = 16;
        // The shadow is the cap shape shifted down 2 px, so it shows as a band below the cap.
        round2(g, x, y + 2, w, h - 2, Theme.withAlpha(0x000000, 150)); // drop shadow
        round2(g, x, y, w, h - 2, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 200));
        round2(g, x + 1, y + 1, w - 2, h - 4, Theme.lighter(Theme.button(), 0.08f));
        g.fill(x + 2, y + 1, x + w - 2, y + 2, Theme.withAlpha(0xFFFFFF, 50)); // top bevel
        g.text(font, label, x + (w - font.width(label)) / 2, y + 3, Theme.text(), sh());
        return w;
    }

    /** Filled circle drawn as horizontal scanlines. */
    public static void disc(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
        for (int dy = -radius; dy < radius; dy++) {
            // Samples each row at its center (dy + 0.5), which gives a symmetric disc 2*radius
            // rows tall. Rows with half 0 are skipped.
            int half = (int) Math.round(Math.sqrt((double) radius * radius - (dy + 0.5) * (dy + 0.5)));
            if (half > 0) {
                g.fill(cx - half, cy + dy, cx + half, cy + dy + 1, color);
            }
        }
    }

    /** Red disc badge with a bold "!", centered on (x, y). */
    public static void alertBadge(GuiGraphicsExtractor g, int x, int y, int radius) {
        disc(g, x, y + 1, radius + 1, Theme.withAlpha(0x000000, 110)); // drop shadow
        disc(g, x, y, radius + 1, Theme.apply(0xFF1A0A10));
        disc(g, x, y, radius, Theme.apply(0xFFFF3B47));
        // top gloss line
        g.fill(x - radius + 2, y - radius + 1, x + radius - 2, y - radius + 2, Theme.withAlpha(0xFFFFFF, 70));
        int white = Theme.apply(0xFFFFFFFF);
        int top = y - radius + 2;
        int bottom = y + radius - 2;
        // Bars are centered on x, with the 2 px stem shifted left 1 px.
        int barWidth = radius >= 6 ? 2 : 1; // 2 px stem on larger badges
        int barX = x - (barWidth == 2 ? 1 : 0);
        // The stem ends 2 px above the bottom, leaving a 1 px gap before the dot row.
        g.fill(barX, top, barX + barWidth, bottom - 2, white);       // stem
        g.fill(barX, bottom - 1, barX + barWidth, bottom, white);    // dot
    }
}
