package com.welrino.map;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.gui.MenuScreens;
import com.welrino.gui.Theme;
import com.welrino.gui.Ui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * The live minimap HUD element: draws the surroundings around the camera in the top-left corner, in a round or square
 * shape, with an optional north indicator, player direction arrow and coordinate readout, at the configured opacity.
 * Draws nothing unless enabled.
 *
 * <p>The surroundings are rendered into an ARGB pixel buffer ({@link MapView}) and uploaded to a dynamic
 * {@link MapTexture} that is blitted into the HUD rectangle. Rebuilds are throttled so the buffer is only re-rendered
 * when the view or the map data changes.</p>
 */
public final class MinimapHud {

    public static final Identifier TEX = Identifier.fromNamespaceAndPath("daynight_countdown", "minimap");
    public static final int MARGIN = 6;
    /** Maximum minimap texture edge in pixels; larger widgets are upscaled. */
    public static final int MAX_TEX = 512;

    private static int texSize = 0;      // current buffer edge (== the HUD texture edge)
    private static int[] pixels = new int[0];

    // Rebuild throttle: rebuild when the player moves, a setting changes, or the map data version changes;
    // data-only rebuilds are rate-limited.
    private static int lastBx = Integer.MIN_VALUE, lastBz, lastVersion = -1, lastOpacity = -1;
    private static Object lastZoom, lastShape;
    private static MapData lastData;
    private static long lastBuild;

    private MinimapHud() {
    }

    public static boolean visible(Minecraft mc) {
        if (!S.MM_ENABLED.on() || mc.player == null || mc.level == null) return false;
        if (MenuScreens.isOpen(mc)) return false;
        return !(S.HUD_HIDE_DEBUG.on() && mc.getDebugOverlay().showDebugScreen());
    }

    /** Bottom pixel of the minimap widget (plus its coordinate label) — for stacking other HUD elements beneath it. */
    public static int bottom() {
        // Adds 14 for the readout line below the map when coordinates are shown, otherwise a 4
        // pixel gap.
        return MARGIN + S.MM_SIZE.i() + (S.MM_COORDS.on() ? 14 : 4);
    }

    public static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!S.MM_ENABLED.on() || mc.player == null || mc.level == null) return;
        if (MenuScreens.isOpen(mc)) return; // hidden while a menu screen is open
        if (S.HUD_HIDE_DEBUG.on() && mc.getDebugOverlay().showDebugScreen()) return;
        // Follows the camera entity so spectating another entity centres the map on it; the player
        // is the fallback.
        Entity cam = mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
        draw(g, mc.font, MARGIN, MARGIN, MapScanner.data(), cam.getX(), cam.getZ(), cam.getYRot(), cam.getBlockY(), System.currentTimeMillis());
    }

    /** Draws the minimap widget at a top-left position with an explicit player sample, including the coordinates. */
    public static void draw(GuiGraphicsExtractor g, Font font, int left, int top, MapData data,
                            double camBx, double camBz, float camYaw, int camBlockY, long nowMs) {
        draw(g, font, left, top, data, camBx, camBz, camYaw, camBlockY, nowMs, true);
    }

    /**
     * Draws the minimap widget at a top-left position. {@code showCoords} false skips the coordinate readout.
     */
    public static void draw(GuiGraphicsExtractor g, Font font, int left, int top, MapData data,
                            double camBx, double camBz, float camYaw, int camBlockY, long nowMs, boolean showCoords) {
        final int size = S.MM_SIZE.i();
        boolean round = S.MM_SHAPE.e() == Opt.MinimapShape.ROUND;

        // Rebuild the surroundings texture (pixels + upload + mask applied) only when the view actually changes.
        int scale;
        // The texture is sized in real screen pixels, so the widget stays sharp at higher GUI
        // scales. If the window is unavailable the scale falls back to 1.
        try { scale = Math.max(1, Minecraft.getInstance().getWindow().getGuiScale()); } catch (RuntimeException r) { scale = 1; }
        // The edge is capped at MAX_TEX; for example, a size of 160 at scale 4 gives 512 rather
        // than 640, and the blit upscales it.
        rebuildIfNeeded(data, camBx, camBz, round, nowMs, Math.min(MAX_TEX, size * scale));

        int cx = left + size / 2, cy = top + size / 2;
        float opacity = S.MM_OPACITY.i() / 100f;

        // Backdrop drawn under the terrain texture.
        if (round) {
            disc(g, cx + 1, cy + 2, size / 2 + 1, Theme.withAlpha(0, Math.round(70 * opacity)));          // soft shadow
            disc(g, cx, cy, size / 2, Theme.withAlpha(0x0A0C16, Math.round(220 * opacity)));             // dark backdrop under the clipped terrain
        } else {
            Ui.shadow(g, left, top, size, size, opacity);                                                // soft drop shadow
            Ui.round2(g, left, top, size, size, Theme.withAlpha(0x0A0C16, Math.round(220 * opacity)));   // dark backdrop under the clipped terrain
        }

        // Surroundings texture — the circle/square mask is baked into it.
        MapTexture.draw(g, TEX, left, top, size, size, texSize, texSize);

        // Bezel: a themed ring on the round map, a nested two-colour outline on the square map.
        if (round) ring(g, cx, cy, size / 2, 2);
        else {
            Ui.outline(g, left - 1, top - 1, size + 2, size + 2, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 220));
            Ui.outline(g, left, top, size, size, Theme.withAlpha(Theme.accentA() & 0xFFFFFF, 160));
        }

        // North indicator — upright N on a dark badge at the top, drawn after the bezel so it sits over it.
        if (S.MM_NORTH.on()) {
            // The 9-pixel badge is centred on the map's centre column and straddles the top edge.
            int nx = cx - 4, ny = top - 4;
            Ui.round2(g, nx, ny, 9, 9, Theme.withAlpha(0x0A0C16, 230));
            Ui.outline(g, nx, ny, 9, 9, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 200));
            g.text(font, "N", nx + 2, ny + 1, Theme.apply(0xFFFF5A5A), false);
        }
        // Player marker — directional arrow, or (when direction is hidden) a plain outlined dot.
        if (S.MM_DIRECTION.on()) arrow(g, cx, cy, camYaw);
        else {
            g.fill(cx - 2, cy - 2, cx + 2, cy + 2, Theme.apply(0xFF000000));
            g.fill(cx - 1, cy - 1, cx + 1, cy + 1, Theme.apply(0xFFFFFFFF));
        }

        // When the readout is skipped, the arrow or dot is still drawn.
        if (!showCoords) return;
        int ty = top + size + 4;
        if (S.MM_COORDS.on()) {
            String coord = "X " + (int) Math.floor(camBx) + "  Y " + camBlockY + "  Z " + (int) Math.floor(camBz);
            g.text(font, coord, Math.max(2, cx - font.width(coord) / 2), ty, Theme.apply(0xFFEEF1FA), true);
            ty += 10;
        }
    }

    /** Re-renders the surroundings buffer + uploads the texture when the map data, position, settings or size change. */
    private static void rebuildIfNeeded(MapData data, double camBx, double camBz, boolean round, long nowMs, int size) {
        int qx = (int) Math.floor(camBx), qz = (int) Math.floor(camBz);
        int ver = data == null ? -1 : data.version();
        // Zoom and shape are compared by reference, so the same enum constant counts as unchanged;
        // data is also compared by identity, so a new MapData instance rebuilds even at the same
        // version.
        boolean inputsChanged = qx != lastBx || qz != lastBz || S.MM_ZOOM.e() != lastZoom || S.MM_SHAPE.e() != lastShape
                || data != lastData || S.MM_OPACITY.i() != lastOpacity || size != texSize;
        boolean dataChanged = ver != lastVersion;
        // Input changes rebuild at once; a new data version alone rebuilds at most every 500 ms.
        if (!inputsChanged && (!dataChanged || nowMs - lastBuild <= 500L)) return;
        // Only reached when inputs changed or a new data version has waited over 500 ms, so this
        // extra 100 ms guard never triggers on its own.
        if (nowMs - lastBuild < 100L && !inputsChanged) return;
        lastBx = qx; lastBz = qz; lastVersion = ver; lastZoom = S.MM_ZOOM.e(); lastShape = S.MM_SHAPE.e(); lastData = data; lastOpacity = S.MM_OPACITY.i(); lastBuild = nowMs;

        // The buffer is reallocated only when the texture edge changes; otherwise the same array
        // is re-rendered in place and re-uploaded.
        if (size != texSize) { texSize = size; pixels = new int[size * size]; }
        // Adding 0.5 centres the view on the middle of the player's block, and the block position
        // only changes when the floored coordinate does.
        MapView.render(data, pixels, texSize, texSize, qx + 0.5, qz + 0.5,
                S.MM_ZOOM.e().pxPerBlock * texSize / 128.0, 0xFF161A2C, round);
        int alpha = Math.round(255 * S.MM_OPACITY.i() / 100f);
        // Opacity is baked into the pixel alpha here, so an opacity change must rebuild. Fully
        // transparent pixels, such as those outside the round mask, are left at zero.
        if (alpha < 255) for (int i = 0; i < pixels.length; i++) {
            int px = pixels[i]; if (px >>> 24 == 0) continue;
            // Scales the existing alpha, so a pixel at 200 with 50% opacity (alpha 128) ends at
            // 200*128/255 = 100.
            pixels[i] = (((px >>> 24) * alpha / 255) << 24) | (px & 0xFFFFFF);
        }
        MapTexture.upload(TEX, texSize, texSize, pixels);
    }

    /** Forces the next draw to rebuild the surroundings. */
    public static void invalidate() {
        // No floored coordinate equals Integer.MIN_VALUE in practice, so the next draw always sees
        // a changed input.
        lastBx = Integer.MIN_VALUE;
    }

    /** Fills a disc of the given radius centred at (cx, cy), one row at a time. */
    public static void disc(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
        for (int y = -radius; y < radius; y++) {
            // Samples each row at its vertical centre (y + 0.5), so the top and bottom rows are
            // narrower and the disc is symmetric across its height.
            int w = (int) Math.round(Math.sqrt(radius * radius - (y + 0.5) * (y + 0.5)));
            if (w > 0) g.fill(cx - w, cy + y, cx + w, cy + y + 1, color);
        }
    }

    /** A circular annulus of the given thickness, coloured with a top-to-bottom accent gradient. */
    static void ring(GuiGraphicsExtractor g, int cx, int cy, int radius, int thickness) {
        // The outer edge sits one pixel beyond the radius, so the ring overlaps the rim of the
        // texture's circular mask.
        int outer = radius + 1, inner = outer - thickness;
        for (int y = -outer; y < outer; y++) {
            double d2 = (y + 0.5) * (y + 0.5);
            int xOut = (int) Math.round(Math.sqrt(Math.max(0, outer * outer - d2)));
            // Rows above or below the inner circle have no hole and are filled across the full
            // width.
            int xIn = inner * inner - d2 > 0 ? (int) Math.round(Math.sqrt(inner * inner - d2)) : 0;
            if (xOut <= 0) continue;
            // The accent parameter runs from 0.5 at the top row to just under 1.0 at the bottom
            // row.
            int c = Theme.withAlpha(Theme.accent(0.5f + 0.5f * (y + outer) / (2 * outer)) & 0xFFFFFF, 235);
            if (xIn <= 0) g.fill(cx - xOut, cy + y, cx + xOut, cy + y + 1, c);
            else {
                g.fill(cx - xOut, cy + y, cx - xIn, cy + y + 1, c);
                g.fill(cx + xIn, cy + y, cx + xOut, cy + y + 1, c);
            }
        }
    }

    /** An arrow pointing along the player's yaw, drawn from a fixed profile rotated by the facing, with a dark
     * outline; the tip half is white, the rest coloured. */
    public static void arrow(GuiGraphicsExtractor g, int x, int y, float yaw) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        // The arrow profile points toward negative y, which is screen up. Adding 180 degrees makes
        // a yaw of 180 (north) point up, matching the N badge at the top.
        g.pose().rotate((float) Math.toRadians(yaw + 180)); // rotate the profile so it faces `yaw`
        int[][] arm = {{-5, 1}, {-4, 1}, {-3, 3}, {-2, 3}, {-1, 5}, {0, 5}, {1, 7}, {2, 7}, {3, 3}}; // {y, width}
        // Each shadow row is one pixel wider on every side than its arrow row, giving a dark
        // outline.
        for (int[] a : arm) g.fill(-a[1] / 2 - 1, a[0] - 1, a[1] / 2 + 2, a[0] + 2, Theme.apply(0xC0000000)); // shadow
        // Rows with y below 1 form the tip and are white; the wider rows behind them take the
        // accent colour.
        for (int[] a : arm) g.fill(-a[1] / 2, a[0], a[1] / 2 + 1, a[0] + 1, Theme.apply(a[0] < 1 ? 0xFFFFFFFF : 0xFF67E8F9));
        g.pose().popMatrix();
    }
}
