package com.welrino.map;

/**
 * Samples {@link MapData} into an ARGB pixel buffer: nearest-block sampling at
 * any zoom, palette-resolved to MC map colors, with a solid fill for unexplored
 * blocks. Pure data -> int[] — the screens blit the buffer through MapTexture.
 */
public final class MapView {

    private MapView() {
    }

    /** Map-color id -> ARGB. Filled once by MapScanner.initPalette. */
    public static final int[] palette = new int[256];

    /** Standard world-map zoom steps, in pixels per block (index 2 = 1). */
    public static final double[] WORLD_ZOOMS = {0.25, 0.5, 1.0, 2.0, 4.0, 8.0};

    /**
     * Render into {@code out} (w*h, row-major). {@code pxPerBlock} is how many
     * pixels one block spans.
     */
    public static void render(MapData data, int[] out, int w, int h, double centerX, double centerZ,
                              double pxPerBlock, int unexplored, boolean circular) {
        // Squared radius of the largest circle fitting the buffer, compared against squared pixel
        // distance to skip a sqrt.
        double r2 = (Math.min(w, h) / 2.0) * (Math.min(w, h) / 2.0);
        int cachedCx = Integer.MIN_VALUE, cachedCz = Integer.MIN_VALUE;
        byte[] chunk = null;
        for (int py = 0; py < h; py++) {
            // Sampling at the pixel center (+0.5) and flooring means negative coordinates land in
            // the right block; >> 4 and & 15 then also work for negatives.
            int wz = (int) Math.floor(centerZ + (py + 0.5 - h / 2.0) / pxPerBlock);
            int cz = wz >> 4;
            for (int px = 0; px < w; px++) {
                int idx = py * w + px;
                if (circular) {
                    double dx = px + 0.5 - w / 2.0, dy = py + 0.5 - h / 2.0;
                    if (dx * dx + dy * dy > r2) {
                        out[idx] = 0;
                        continue;
                    }
                }
                int wx = (int) Math.floor(centerX + (px + 0.5 - w / 2.0) / pxPerBlock);
                int cx = wx >> 4;
                // Consecutive pixels usually share a chunk, so the lookup is only redone when the
                // chunk changes.
                if (cx != cachedCx || cz != cachedCz) {
                    chunk = data == null ? null : data.chunk(cx, cz);
                    cachedCx = cx;
                    cachedCz = cz;
                }
                int color = chunk == null ? 0 : (chunk[((wz & 15) << 4) | (wx & 15)] & 0xFF);
                // Ids below 4 are map color 0 (all its brightness variants), drawn as unexplored.
                out[idx] = color < 4 ? unexplored : palette[color];
            }
        }
    }
}
