/*
 * Draws the config screen's controls with the game's own widget sprites and in-world menu
 * textures, for use when on() reports the MINECRAFT menu style without high contrast. Each sprite
 * method maps a widget state such as hovered, disabled or focused to one identifier and blits it
 * at the given box, with every draw tinted by the theme's version of white. The tooltip and
 * checkbox have no sprite here and are built from plain fills. Each method draws at the
 * coordinates it is given and keeps no state between calls.
 */
package com.welrino.gui;

import com.welrino.config.Opt;
import com.welrino.config.S;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Vanilla widget map for the {@link Opt.MenuStyle#MINECRAFT MINECRAFT}
 * menu style. With that style on, the config screen draws its widgets
 * with the vanilla UI sprites and textures.
 *
 * High contrast takes precedence over this skin: when it is on,
 * {@link #on()} reports false.
 */
public final class Vanilla {
    private Vanilla() {
    }

    /** The Minecraft skin is active (and high contrast isn't pinning the look). */
    public static boolean on() {
        // Both checks must pass, so switching high contrast on turns this skin off even while the
        // menu style setting still reads MINECRAFT.
        return S.MENU_STYLE.e() == Opt.MenuStyle.MINECRAFT && !S.HIGH_CONTRAST.on();
    }

    /** Sprite tint: white passed through the theme. */
    private static int tint() {
        // Tinting with opaque white leaves sprite colours as stored, so any colour change comes
        // only from what Theme.apply does to white.
        return Theme.apply(0xFFFFFFFF);
    }

    private static void sprite(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h) {
        // Boxes with zero or negative width or height are skipped before the blit call, so a
        // collapsed widget draws nothing.
        if (w <= 0 || h <= 0) return;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, w, h, tint());
    }

    public static void button(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hot, boolean enabled) {
        // Disabled is checked before hover, so a hovered but disabled button still shows
        // BUTTON_OFF.
        sprite(g, !enabled ? BUTTON_OFF : hot ? BUTTON_HOVER : BUTTON, x, y, w, h);
    }

    public static void sliderTrack(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hot) {
        sprite(g, hot ? SLIDER_HOVER : SLIDER, x, y, w, h);
    }

    public static void sliderHandle(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hot) {
        sprite(g, hot ? HANDLE_HOVER : HANDLE, x, y, w, h);
    }

    public static void textField(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused) {
        sprite(g, focused ? FIELD_FOCUS : FIELD, x, y, w, h);
    }

    public static void scrollbar(GuiGraphicsExtractor g, int x, int y, int w, int h, int thumbY, int thumbH) {
        // The track is drawn first so the thumb covers it; thumbY is an absolute screen y, and a
        // thumbH of zero or less draws no thumb because sprite() rejects it.
        sprite(g, SCROLLER_BG, x, y, w, h);
        sprite(g, SCROLLER, x, thumbY, w, thumbH);
    }

    /** The in-world menu's list background, tiled from a 32×32 texture. */
    public static void listBackground(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // u and v start at 0, so the texture pattern is anchored at the box's top-left corner
        // rather than at the screen origin.
        g.blit(RenderPipelines.GUI_TEXTURED, LIST_BG, x, y, 0f, 0f, w, h, 32, 32, tint());
    }

    public static void headerSeparator(GuiGraphicsExtractor g, int x, int y, int w) {
        if (w <= 0) return;
        // The strip is always 2 px tall and is sampled from a 32×2 texture, so only the width
        // varies with the caller.
        g.blit(RenderPipelines.GUI_TEXTURED, HEADER_SEP, x, y, 0f, 0f, w, 2, 32, 2, tint());
    }

    public static void footerSeparator(GuiGraphicsExtractor g, int x, int y, int w) {
        if (w <= 0) return;
        g.blit(RenderPipelines.GUI_TEXTURED, FOOTER_SEP, x, y, 0f, 0f, w, 2, 32, 2, tint());
    }

    /** Drawn tooltip box: dark rounded fill with a gradient border. */
    public static void tooltip(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        int bg = Theme.withAlpha(0x100010, 240);
        int hi = Theme.withAlpha(0x5000FF, 80);
        int lo = Theme.withAlpha(0x28007F, 80);
        // Three fills cover the body while leaving the four corner pixels empty, which rounds the
        // corners; with w=10 the centre spans x+1 to x+9 at full height, and the side columns drop
        // the top and bottom rows.
        g.fill(x + 1, y, x + w - 1, y + h, bg);
        g.fill(x, y + 1, x + 1, y + h - 1, bg);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, bg);
        // The border sits one pixel inside the body: both side columns run from hi at the top to
        // lo at the bottom, and the top row is flat hi while the bottom row is flat lo, so the
        // corners match the gradient's ends.
        g.fillGradient(x + 1, y + 1, x + 2, y + h - 1, hi, lo);
        g.fillGradient(x + w - 2, y + 1, x + w - 1, y + h - 1, hi, lo);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, hi);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, lo);
    }

    /**
     * Drawn checkbox — framed dark box, lit top edge, white tick.
     */
    public static void checkbox(GuiGraphicsExtractor g, int x, int y, boolean checked, boolean enabled) {
        // The outer 10×10 square is the frame, grey when disabled; the next fill covers all but
        // its outermost pixel ring, so only a one-pixel border of this colour remains.
        g.fill(x, y, x + 10, y + 10, Theme.apply(enabled ? 0xFFFFFFFF : 0xFFA0A0A0));
        g.fill(x + 1, y + 1, x + 9, y + 9, Theme.apply(0xFF000000));
        // The first interior row is repainted a dark grey over the black to give the lit top edge.
        g.fill(x + 1, y + 1, x + 9, y + 2, Theme.apply(0xFF2B2B2B));
        if (checked) {
            int tick = Theme.apply(0xFFFFFFFF);
            // tick mark: one 1×2 column per step
            int[][] seg = {{2, 5}, {3, 6}, {4, 7}, {5, 6}, {6, 5}, {7, 4}, {8, 3}};
            for (int[] s : seg) {
                // Each {dx, dy} entry fills column x+dx over rows y+dy-1 and y+dy; for example {2,
                // 5} covers rows 4 and 5, and the tick reaches its lowest point at {4, 7} before
                // climbing to {8, 3}.
                g.fill(x + s[0], y + s[1] - 1, x + s[0] + 1, y + s[1] + 1, tick);
            }
        }
    }

    // --- vanilla sprites and textures ---
    static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    static final Identifier BUTTON_HOVER = Identifier.withDefaultNamespace("widget/button_highlighted");
    static final Identifier BUTTON_OFF = Identifier.withDefaultNamespace("widget/button_disabled");
    static final Identifier SLIDER = Identifier.withDefaultNamespace("widget/slider");
    static final Identifier SLIDER_HOVER = Identifier.withDefaultNamespace("widget/slider_highlighted");
    static final Identifier HANDLE = Identifier.withDefaultNamespace("widget/slider_handle");
    static final Identifier HANDLE_HOVER = Identifier.withDefaultNamespace("widget/slider_handle_highlighted");
    static final Identifier FIELD = Identifier.withDefaultNamespace("widget/text_field");
    static final Identifier FIELD_FOCUS = Identifier.withDefaultNamespace("widget/text_field_highlighted");
    static final Identifier SCROLLER = Identifier.withDefaultNamespace("widget/scroller");
    static final Identifier SCROLLER_BG = Identifier.withDefaultNamespace("widget/scroller_background");
    /**
     * These three textures/gui entries are full texture paths passed to blit with explicit texture
     * sizes, unlike the widget names above, which go to blitSprite.
     */
    static final Identifier LIST_BG = Identifier.withDefaultNamespace("textures/gui/inworld_menu_list_background.png");
    static final Identifier HEADER_SEP = Identifier.withDefaultNamespace("textures/gui/inworld_header_separator.png");
    static final Identifier FOOTER_SEP = Identifier.withDefaultNamespace("textures/gui/inworld_footer_separator.png");

}
