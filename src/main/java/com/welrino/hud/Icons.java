/*
 * Holds three 11×11 glyphs as row runs of ARGB colours and paints them with one fill per run, each
 * colour passed through the theme. A static initializer precomputes, for every pixel of the same
 * grid, whether it lies in a ring around the centre and at what clockwise angle from north. ring()
 * then colours each ring pixel as filled or unfilled by comparing that angle with a progress
 * fraction. It merges adjacent pixels of the same colour into a single fill per row.
 */
package com.welrino.hud;

import com.welrino.gui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Time-HUD glyphs: 11×11 pixel-art stored as ARGB run lists, passed
 * through {@link Theme#apply} when drawn.
 */
public final class Icons {
    private Icons() {}

    /**
     * SIZE fixes the ring grid and is used by callers to centre the glyph; the run tables are
     * written for this size but are not checked against it.
     */
    public static final int SIZE = 11;

    /** {x, y, width, colour} runs. */
    // sun: rays around a rimmed core
    public static final int[][] SUN = {
        {5, 0, 1, 0xFFFFB13B}, {5, 1, 1, 0xFFFFB13B}, {2, 2, 1, 0xFFFFB13B}, {8, 2, 1, 0xFFFFB13B}, //
        {4, 3, 3, 0xFFFFD23F}, {3, 4, 1, 0xFFFFD23F}, {4, 4, 3, 0xFFFFF07A}, {7, 4, 1, 0xFFFFD23F},
        {0, 5, 2, 0xFFFFB13B}, {3, 5, 1, 0xFFFFD23F}, {4, 5, 3, 0xFFFFF07A}, {7, 5, 1, 0xFFFFD23F}, {9, 5, 2, 0xFFFFB13B},
        {3, 6, 1, 0xFFFFD23F}, {4, 6, 3, 0xFFFFF07A}, {7, 6, 1, 0xFFFFD23F}, //
        {4, 7, 3, 0xFFFFD23F}, {2, 8, 1, 0xFFFFB13B}, {8, 8, 1, 0xFFFFB13B}, {5, 9, 1, 0xFFFFB13B}, {5, 10, 1, 0xFFFFB13B},
    };

    // moon: crescent with shaded edge and craters
    public static final int[][] MOON = {
        {4, 0, 1, 0xFFFFFCEB}, {5, 0, 1, 0xFFBDB78F}, //
        {2, 1, 2, 0xFFFFFCEB}, {4, 1, 1, 0xFFEFEBCB}, {5, 1, 1, 0xFFBDB78F}, {9, 1, 1, 0xFFFFFFFF},
        {1, 2, 1, 0xFFFFFCEB}, {2, 2, 2, 0xFFEFEBCB}, {4, 2, 1, 0xFFBDB78F},
        {1, 3, 1, 0xFFFFFCEB}, {2, 3, 1, 0xFFEFEBCB}, {3, 3, 1, 0xFFD3CDA8}, {4, 3, 1, 0xFFBDB78F},
        {0, 4, 1, 0xFFFFFCEB}, {1, 4, 3, 0xFFEFEBCB}, {4, 4, 1, 0xFFBDB78F},
        {0, 5, 4, 0xFFEFEBCB}, {4, 5, 1, 0xFFBDB78F}, {10, 5, 1, 0xFF9FB4FF},
        {0, 6, 2, 0xFFEFEBCB}, {2, 6, 1, 0xFFD3CDA8}, {3, 6, 2, 0xFFEFEBCB}, {5, 6, 1, 0xFFBDB78F},
        {1, 7, 5, 0xFFEFEBCB}, {6, 7, 3, 0xFFBDB78F},
        {1, 8, 4, 0xFFEFEBCB}, {5, 8, 1, 0xFFD3CDA8}, {6, 8, 3, 0xFFEFEBCB}, {9, 8, 1, 0xFFBDB78F},
        {2, 9, 7, 0xFFEFEBCB}, {4, 10, 3, 0xFFEFEBCB},
    };

    // clock: ring, light face, hands
    public static final int[][] CLOCK = {
        {3, 0, 5, 0xFF5BB8F0}, {2, 1, 1, 0xFF5BB8F0}, {3, 1, 5, 0xFFE6F3FF}, {8, 1, 1, 0xFF5BB8F0},
        {1, 2, 1, 0xFF5BB8F0}, {2, 2, 3, 0xFFE6F3FF}, {5, 2, 1, 0xFF24324D}, {6, 2, 3, 0xFFE6F3FF}, {9, 2, 1, 0xFF5BB8F0},
        {0, 3, 1, 0xFF5BB8F0}, {1, 3, 4, 0xFFE6F3FF}, {5, 3, 1, 0xFF24324D}, {6, 3, 4, 0xFFE6F3FF}, {10, 3, 1, 0xFF5BB8F0},
        {0, 4, 1, 0xFF5BB8F0}, {1, 4, 1, 0xFF9DB3CC}, {2, 4, 3, 0xFFE6F3FF}, {5, 4, 1, 0xFF24324D},
        {6, 4, 3, 0xFFE6F3FF}, {9, 4, 1, 0xFF9DB3CC}, {10, 4, 1, 0xFF5BB8F0},
        {0, 5, 1, 0xFF5BB8F0}, {1, 5, 4, 0xFFE6F3FF}, {5, 5, 1, 0xFFE0484F}, {6, 5, 2, 0xFF24324D}, {8, 5, 2, 0xFFE6F3FF}, {10, 5, 1, 0xFF5BB8F0},
        {0, 6, 1, 0xFF5BB8F0}, {1, 6, 9, 0xFFE6F3FF}, {10, 6, 1, 0xFF5BB8F0},
        {0, 7, 1, 0xFF5BB8F0}, {1, 7, 9, 0xFFE6F3FF}, {10, 7, 1, 0xFF5BB8F0},
        {1, 8, 1, 0xFF5BB8F0}, {2, 8, 3, 0xFFE6F3FF}, {5, 8, 1, 0xFF9DB3CC}, {6, 8, 3, 0xFFE6F3FF}, {9, 8, 1, 0xFF5BB8F0},
        {2, 9, 1, 0xFF5BB8F0}, {3, 9, 5, 0xFFE6F3FF}, {8, 9, 1, 0xFF5BB8F0}, {3, 10, 5, 0xFF5BB8F0},
    };

    /**
     * Per-pixel progress data for the ring: -1 = outside the ring,
     * otherwise the angle fraction in [0, 1) clockwise from north.
     */
    private static final float[] RING = new float[SIZE * SIZE];

    static {
        // c = 5.5 is the grid centre, and the +0.5 below measures each pixel from its own centre.
        double c = SIZE / 2.0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                double dx = x + 0.5 - c, dy = y + 0.5 - c;
                double r = Math.sqrt(dx * dx + dy * dy);
                // Only pixels whose centre lies between 2.9 and 5.5 from the middle belong to the
                // ring; pixel (5,0) has r = 5 and is kept, while the centre pixel (5,5) has r ≈
                // 0.7 and is marked -1.
                if (r > c || r < 2.9) { RING[y * SIZE + x] = -1; continue; }
                // atan2(dx, -dy) is 0 straight up and grows clockwise because screen y points
                // down; pixel (5,0) gives 0, and pixel (10,5) gives atan2(5, 0) = π/2, which
                // divides to 0.25 (east).
                double a = Math.atan2(dx, -dy) / (2 * Math.PI);
                // The western half comes out negative and is shifted by 1 so every stored angle
                // lands in [0, 1).
                RING[y * SIZE + x] = (float) (a < 0 ? a + 1 : a);
            }
        }
    }

    /** Paint the clock as a progress ring: filled wedge up to fraction. */
    public static void ring(GuiGraphicsExtractor g, int x, int y, float fraction, int filled, int unfilled) {
        for (int py = 0; py < SIZE; py++) {
            int runStart = -1, runColor = 0;
            // px runs one past the last column, where the colour is forced to 0, so the final run
            // in each row is always flushed.
            for (int px = 0; px <= SIZE; px++) {
                int c = 0;
                if (px < SIZE) {
                    float f = RING[py * SIZE + px];
                    // Using <= means pixels at exactly angle 0 fill even when fraction is 0, and a
                    // fraction of 1 fills the whole ring; a filled or unfilled colour of 0 is
                    // treated like a gap and never drawn.
                    c = f < 0 ? 0 : (f <= fraction ? filled : unfilled);
                }
                if (c != runColor) {
                    // The run covers columns runStart up to, but not including, px, one pixel
                    // tall.
                    if (runColor != 0) g.fill(x + runStart, y + py, x + px, y + py + 1, runColor);
                    runStart = px;
                    runColor = c;
                }
            }
        }
    }

    public static void draw(GuiGraphicsExtractor g, int[][] runs, int x, int y) {
        // Each entry is a horizontal run r[2] pixels wide on row r[1], with its colour passed
        // through Theme.apply at draw time.
        for (int[] r : runs)
            g.fill(x + r[0], y + r[1], x + r[0] + r[2], y + r[1] + 1, Theme.apply(r[3]));
    }
}
