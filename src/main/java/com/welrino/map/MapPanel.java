/*
 * Draws a map panel and turns mouse and key input into panning and zooming. Each frame, render
 * lays out the header, map area and footer and stores their rectangles in fields. It also snaps
 * the center to the camera while following and, when needed, rebuilds the shared texture through
 * MapView before blitting it. The input methods click, drag, scroll, zoomBy and key read those
 * stored rectangles, so render must run at least once before input is handled. Until then every
 * rectangle is zero and button slots are null.
 */
package com.welrino.map;

import com.welrino.gui.Theme;
import com.welrino.gui.Ui;

import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * The in-menu map panel: panning, wheel zoom, a center button that re-follows
 * the player, and the player arrow. The hosting screen owns mouse dispatch
 * (press -> {@link #click}, move -> {@link #drag}, release -> {@link #release},
 * wheel -> {@link #scroll}) and hit-tests with {@link #contains}.
 */
public final class MapPanel {

    /** One dynamic texture shared by every map instance. */
    public static final Identifier TEX = Identifier.fromNamespaceAndPath(
            "daynight_countdown", "menumap");

    /**
     * Header height, footer height and header button size, in GUI pixels. heightFor adds them so
     * the map area comes out square: heightFor(100) = 94+16+11+4 = 125, and render then gives mapW
     * = 100-6 = 94 and mapH = 125-16-11-4 = 94.
     */
    private static final int HEAD = 16, FOOT = 11, BTN = 12;
    /**
     * Static, so every panel instance shares one zoom step and a newly created panel keeps the
     * last chosen zoom.
     */
    private static int zoomIndex = 3;   // 2.0 px/block until the player zooms
    private double centerX, centerZ;
    private boolean follow = true;
    private boolean dragging;
    private double dragX, dragY;
    private int[] buf = new int[0];
    private int texW, texH;
    private int lastVersion = -1;
    /**
     * Snapshot of the view at the last texture build, compared in rebuild. NaN never equals
     * anything, so the very first rebuild always counts as moved.
     */
    private double lastCX = Double.NaN, lastCZ, lastZoom;
    private long lastBuild;
    private int x, y, w, h, mapX, mapY, mapW, mapH;
    /**
     * Hit rectangles {x, y, w, h} of the center, zoom-in and zoom-out buttons by index. They are
     * null until the first render, and click skips null slots.
     */
    private final int[][] buttons = new int[3][];

    /** @return height of a panel for a given full panel width (map area = square-ish). */
    public static int heightFor(int panelW) { return (panelW - 6) + HEAD + FOOT + 4; }

    public double zoom() { return MapView.WORLD_ZOOMS[zoomIndex]; }
    public int zoomIndex() { return zoomIndex; }
    public double centerX() { return centerX; }
    public double centerZ() { return centerZ; }
    public boolean following() { return follow; }

    /**
     * Falls back to the local player when no camera entity is set, and returns null if neither
     * exists.
     */
    private static Entity camera() {
        Minecraft mc = Minecraft.getInstance();
        return mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
    }

    /** Re-follow the player. */
    public void recenter() {
        follow = true;
        Entity c = camera();
        if (c != null) {
            centerX = c.getX();
            centerZ = c.getZ();
        }
    }

    /**
     * Render the panel.
     *
     * @return a hover hint (button tooltip or map help), or null
     */
    public String render(GuiGraphicsExtractor g, Font font, int px, int py, int pw, int ph,
                         int mouseX, int mouseY) {
        x = px;
        y = py;
        w = pw;
        h = ph;
        Entity cam = camera();
        // While following, the center tracks the camera every frame, so any earlier pan is
        // overwritten.
        if (follow && cam != null) {
            centerX = cam.getX();
            centerZ = cam.getZ();
        }
        String hint = null;

        Ui.shadow(g, px, py, pw, ph, 1.2f);
        Ui.box(g, px, py, pw, ph, Theme.panel(), Theme.border());
        if (Theme.flat()) {
            g.fill(px + 1, py + 1, px + pw - 1, py + HEAD, Theme.header());
            g.fill(px + 1, py + HEAD - 1, px + pw - 1, py + HEAD, Theme.separator());
        } else {
            // Header gradient with an accent band under it.
            g.fillGradient(px + 1, py + 1, px + pw - 1, py + HEAD,
                    Theme.lighter(Theme.header(), 0.05f), Theme.header());
            // Twelve equal slices of the accent band, with the accent parameter running from 0/11
            // to 11/11.
            for (int i = 0; i < 12; i++) {
                int sx = px + 1 + (pw - 2) * i / 12;
                int ex = px + 1 + (pw - 2) * (i + 1) / 12;
                g.fill(sx, py + HEAD - 1, ex, py + HEAD, Theme.accent(i / 11f));
            }
        }
        Ui.categoryIcon(g, 15, px + 5, py + 4,
                Theme.icon(), Theme.accentC());
        String[] tips = {"dnc.map.center", "dnc.map.zoom_in", "dnc.map.zoom_out"};
        int bx = px + pw - 4 - BTN;
        for (int i = 2; i >= 0; i--) {
            boolean over = mouseX >= bx && mouseX < bx + BTN && mouseY >= py + 2 && mouseY < py + 2 + BTN;
            Ui.round2(g, bx, py + 2, BTN, BTN,
                    over ? Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 150) : Theme.withAlpha(0xFFFFFF, 20));
            buttonIcon(g, i, bx, py + 2, over ? Theme.apply(0xFFFFFFFF) : Theme.text());
            buttons[i] = new int[]{bx, py + 2, BTN, BTN};
            if (over) hint = I18n.get(tips[i]);
            bx -= BTN + 2;
        }
        String title = I18n.get("dnc.map.title");
        int titleMax = bx - (px + 4 + 14) - 2;
        String scope = MapScanner.dimension().replace("minecraft:", "");
        g.text(font, Ui.ellipsize(font, title + (scope.isEmpty() ? "" : " · " + scope), titleMax),
                px + 3 + 15, py + 4, Theme.text(), false);

        // Map area.
        mapX = px + 3;
        mapY = py + HEAD + 2;
        mapW = pw - 6;
        mapH = ph - HEAD - FOOT - 4;
        // With a map area of 4 pixels or less, nothing is rebuilt or drawn. overMap still uses
        // these sizes.
        if (mapW > 4 && mapH > 4) {
            MapData data = MapScanner.data();
            rebuild(data);
            Ui.round2(g, mapX - 1, mapY - 1, mapW + 2, mapH + 2, Theme.border());
            MapTexture.draw(g, TEX, mapX, mapY, mapW, mapH, texW, texH);
            if (cam != null) {
                // World offset from the view center times pixels per block gives the arrow
                // position. At zoom 2, a camera 5 blocks east of center lands 10 px right of the
                // middle. Off-map positions are not drawn.
                int cx = mapX + (int) Math.round(mapW / 2.0 + (cam.getX() - centerX) * zoom());
                int cy = mapY + (int) Math.round(mapH / 2.0 + (cam.getZ() - centerZ) * zoom());
                if (cx >= mapX && cx < mapX + mapW && cy >= mapY && cy < mapY + mapH) {
                    MinimapHud.arrow(g, cx, cy, cam.getYRot());
                }
            }
            // With no data the message is "no world"; with data but no loaded chunks it is
            // "empty". Only the first wrapped line is shown.
            if (data == null || data.loadedChunkCount() == 0) {
                Iterator<String> lines = Ui.wrap(font,
                        I18n.get(data == null ? "dnc.map.no_world" : "dnc.map.empty"), mapW - 10).iterator();
                if (lines.hasNext()) {
                    g.centeredText(font, lines.next(), mapX + mapW / 2, mapY + mapH / 2 + 14, Theme.subtitle());
                }
            }
        }

        // Footer: zoom level + the block under the cursor.
        String foot = I18n.get("dnc.map.zoom", zoomText());
        if (overMap(mouseX, mouseY)) {
            // Inverse of the arrow mapping. At zoom 2, a cursor 7 px right of the middle gives
            // centerX + 3.5, floored to a whole block.
            int blockX = (int) Math.floor(centerX + (mouseX - mapX - mapW / 2.0) / zoom());
            int blockZ = (int) Math.floor(centerZ + (mouseY - mapY - mapH / 2.0) / zoom());
            foot = "X " + blockX + "  Z " + blockZ + " · " + foot;
            if (hint == null) hint = I18n.get("dnc.map.help_short");
        }
        g.text(font, Ui.ellipsize(font, foot, pw - 8), px + 4, py + ph - FOOT, Theme.subtitle(), false);
        return hint;
    }

    /** Geometric button glyphs (the panel's own 12px buttons, not toolbar-sized). */
    private static void buttonIcon(GuiGraphicsExtractor g, int which, int bx, int by, int c) {
        int cx = bx + BTN / 2, cy = by + BTN / 2;
        switch (which) {
            case 0 -> {
                // Crosshair: center on me.
                g.outline(cx - 3, cy - 3, 7, 7, c);
                g.fill(cx, cy, cx + 1, cy + 1, c);
                g.fill(cx, cy - 5, cx + 1, cy - 3, c);
                g.fill(cx, cy + 4, cx + 1, cy + 6, c);
                g.fill(cx - 5, cy, cx - 3, cy + 1, c);
                g.fill(cx + 4, cy, cx + 6, cy + 1, c);
            }
            case 1 -> {
                // Plus.
                g.fill(cx - 3, cy, cx + 4, cy + 1, c);
                g.fill(cx, cy - 3, cx + 1, cy + 4, c);
            }
            default -> g.fill(cx - 3, cy, cx + 4, cy + 1, c); // minus
        }
    }

    /**
     * At 1 px/block or more this shows the integer pixel count. Below that it inverts the zoom, so
     * 0.25 reads as 1 px per 4 blocks.
     */
    private String zoomText() {
        double z = zoom();
        String block = I18n.get("dnc.map.block");
        String blocks = I18n.get("dnc.map.blocks");
        return z >= 1 ? (int) z + " px/" + block : "1 px/" + (int) Math.round(1 / z) + " " + blocks;
    }

    private void rebuild(MapData data) {
        // Texture size equals the map area, clamped to 1..2048 texels per side.
        int tw = Math.max(1, Math.min(mapW, 2048));
        int th = Math.max(1, Math.min(mapH, 2048));
        int version = data == null ? -1 : data.version();
        long now = System.currentTimeMillis();
        boolean moved = centerX != lastCX || centerZ != lastCZ || zoom() != lastZoom;
        // A data change alone triggers a rebuild only if 400 ms have passed since the last build.
        // Otherwise it waits, because lastVersion stays stale until a later frame rebuilds.
        boolean dataChanged = version != lastVersion && now - lastBuild > 400; // throttle data-driven rebuilds
        if (!moved && !dataChanged && tw == texW && th == texH) {
            return;
        }
        // While following the player, cap re-renders to ~20/s; static views
        // stay exact and uncapped.
        if (moved && follow && now - lastBuild < 50 && tw == texW && th == texH) {
            return;
        }
        // The buffer is reallocated only when the texel count changes.
        if (buf.length != tw * th) {
            buf = new int[tw * th];
        }
        texW = tw;
        texH = th;
        // Scale the zoom to texture texels (the texture may be capped below the map width).
        double zWorld = zoom() * tw / mapW;
        MapView.render(data, buf, tw, th, centerX, centerZ, zWorld, 0xFF11142A, false);
        MapTexture.upload(TEX, tw, th, buf);
        lastVersion = version;
        lastBuild = now;
        lastCX = centerX;
        lastCZ = centerZ;
        lastZoom = zoom();
    }

    public boolean overMap(double mx, double my) {
        return mx >= mapX && mx < mapX + mapW && my >= mapY && my < mapY + mapH;
    }

    public boolean contains(double mx, double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Press at (mx,my). @return true if the panel consumed the click. */
    public boolean click(double mx, double my) {
        // Buttons are tested before the map, so a button press never starts a drag. A press
        // elsewhere inside the panel is still reported as consumed through contains.
        for (int i = 0; i < 3; i++) {
            int[] b = buttons[i];
            if (b != null && mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                switch (i) {
                    case 0 -> recenter();
                    case 1 -> zoomBy(1, mapX + mapW / 2.0, mapY + mapH / 2.0);
                    default -> zoomBy(-1, mapX + mapW / 2.0, mapY + mapH / 2.0);
                }
                return true;
            }
        }
        if (overMap(mx, my)) {
            dragging = true;
            dragX = mx;
            dragY = my;
            return true;
        }
        return contains(mx, my);
    }

    /** Drag move. @return true if a drag was active. */
    public boolean drag(double mx, double my) {
        if (!dragging) return false;
        // Following stops only on real movement, so a press and release without motion keeps the
        // player centered.
        if (mx != dragX || my != dragY) follow = false;
        // Subtracting keeps the world under the cursor. Dragging 4 px right at zoom 2 moves the
        // center 2 blocks west.
        centerX -= (mx - dragX) / zoom();
        centerZ -= (my - dragY) / zoom();
        dragX = mx;
        dragY = my;
        return true;
    }

    public void release() { dragging = false; }

    /** Wheel at (mx,my). @return true if consumed. */
    public boolean scroll(double mx, double my, double amount) {
        if (!contains(mx, my) || amount == 0) return false;
        // The wheel zooms toward the cursor when it is over the map, and otherwise toward the map
        // center.
        zoomBy(amount > 0 ? 1 : -1, overMap(mx, my) ? mx : mapX + mapW / 2.0, overMap(mx, my) ? my : mapY + mapH / 2.0);
        return true;
    }

    /** Step the zoom anchored on a screen point (which stays put). */
    public void zoomBy(int delta, double anchorX, double anchorY) {
        // Clamps to the ends of WORLD_ZOOMS. A step past either end changes nothing and returns
        // early.
        int newIndex = Math.max(0, Math.min(MapView.WORLD_ZOOMS.length - 1, zoomIndex + delta));
        if (newIndex == zoomIndex) return;
        // World point under the anchor at the old zoom. After the step, the center is solved so
        // that the same point maps back to the anchor pixel.
        double wx = centerX + (anchorX - mapX - mapW / 2.0) / zoom();
        double wz = centerZ + (anchorY - mapY - mapH / 2.0) / zoom();
        zoomIndex = newIndex;
        // While following, the center stays on the camera, so the anchor is not preserved.
        if (!follow) {
            centerX = wx - (anchorX - mapX - mapW / 2.0) / zoom();
            centerZ = wz - (anchorY - mapY - mapH / 2.0) / zoom();
        }
    }

    /** WASD pans, +/- zooms (anchored on the view center), C re-centers. */
    public boolean key(int keyCode) {
        // One pan step is 32 screen pixels of world: 128 blocks at zoom 0.25 and 4 blocks at zoom
        // 8.
        double step = 32 / zoom();
        switch (keyCode) {
            // GLFW key codes for C, W, S, A and D. 61 and 45 are '=' and '-', and 334 and 333 are
            // the keypad '+' and '-'.
            case 67 -> recenter();
            case 87 -> { follow = false; centerZ -= step; }
            case 83 -> { follow = false; centerZ += step; }
            case 65 -> { follow = false; centerX -= step; }
            case 68 -> { follow = false; centerX += step; }
            case 61, 334 -> zoomBy(1, mapX + mapW / 2.0, mapY + mapH / 2.0);
            case 45, 333 -> zoomBy(-1, mapX + mapW / 2.0, mapY + mapH / 2.0);
            default -> { return false; }
        }
        // Any listed key counts as handled, even a zoom step that was clamped and changed nothing.
        return true;
    }
}
