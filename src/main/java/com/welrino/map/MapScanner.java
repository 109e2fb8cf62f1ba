package com.welrino.map;

import com.welrino.config.ConfigManager;
import com.welrino.logic.Playtime;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.MapColor.Brightness;

/**
 * Feeds the persistent {@link MapData}: a bounded scan of the chunks around the
 * camera, budgeted per tick, keeping every loaded area re-scanned roughly every
 * 20 s so build changes show up.
 */
public final class MapScanner {

    private static final int RESCAN_MS = 20_000;
    private static final int SAVE_MS = 60_000;
    private static final int MAX_RADIUS = 12; // hard ceiling on scan distance

    private static MapData data;
    private static String key;
    private static final Map<Long, Long> lastScan = new HashMap<>();
    private static long lastSave;
    private static boolean paletteReady;
    private static final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    private MapScanner() {
    }

    public static MapData data() {
        return data;
    }

    public static String dimension() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? "" : mc.level.dimension().identifier().toString();
    }

    /** Fill the MapView palette once per session (the colors are static). */
    public static void initPalette() {
        if (paletteReady) return;
        for (int pc = 0; pc < 256; pc++) {
            try {
                MapView.palette[pc] = MapColor.getColorFromPackedId(pc);
            } catch (RuntimeException e) {
                MapView.palette[pc] = 0xFF000000;
            }
        }
        paletteReady = true;
    }

    /** Called every client tick. */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        Entity cam = mc.getCameraEntity();
        if (level == null || mc.player == null || Playtime.worldKey() == null) {
            close();
            return;
        }
        initPalette();

        String k = Playtime.worldKey() + "|" + dimension();
        // World or dimension change flushes the old data and opens a separate store under
        // maps/<world>/<dimension>.
        if (!k.equals(key)) {
            close();
            key = k;
            Path root = ConfigManager.dataDir().resolve("maps")
                    .resolve(MapData.safeName(Playtime.worldKey()))
                    .resolve(MapData.safeName(dimension()));
            data = new MapData(root);
            lastSave = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        if (cam == null) {
            cam = mc.player;
        }
        int ccx = cam.getBlockX() >> 4;
        int ccz = cam.getBlockZ() >> 4;
        boolean ceiling = level.dimensionType().hasCeiling(); // ceiling dimensions: column under the roof
        int budget = ceiling ? 1 : 3; // chunks scanned per tick
        int radius = Math.min(MAX_RADIUS, Math.max(2, mc.options.getEffectiveRenderDistance()));
        // Nearest rings first so the player's own surroundings fill in promptly.
        ring:
        for (int r = 0; r <= radius; r++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    // Keeps only the cells on the border of the square ring of radius r.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int cx = ccx + dx, cz = ccz + dz;
                    // Packs the chunk x into the high 32 bits and z into the low 32; the mask
                    // stops a negative z from filling the high bits with ones.
                    long ck = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
                    Long last = lastScan.get(ck);
                    // Chunks seen within the last 20 s are skipped, so the budget moves outward to
                    // unscanned rings.
                    if (last != null && now - last < RESCAN_MS) continue;
                    LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
                    if (chunk == null || chunk.isEmpty()) continue;
                    lastScan.put(ck, now);
                    data.put(cx, cz, scan(level, chunk, cx, cz, ceiling, cam.getBlockY()));
                    // The budget counts chunks actually scanned; skipped or unloaded chunks cost
                    // nothing.
                    if (--budget <= 0) break ring;
                }
            }
        }
        // Clearing the whole table just lets every chunk be rescanned again; nothing is lost from
        // the map data.
        if (lastScan.size() > 20_000) {
            lastScan.clear();
        }

        if (now - lastSave > SAVE_MS) {
            lastSave = now;
            data.saveDirty();
        }
    }

    /**
     * Color one chunk: per column, the surface block's map color, shaded by the
     * height difference to the column just north of it (the first row compares
     * against the row just north of the chunk). Water is shaded by depth instead.
     */
    static byte[] scan(ClientLevel level, LevelChunk chunk, int cx, int cz, boolean ceiling, int camY) {
        byte[] out = new byte[MapData.CHUNK_BYTES];
        int minY = level.getMinY();
        // Holds the previous row's height per column; row 0 uses the row just north of the chunk.
        int[] northY = new int[16];
        for (int lx = 0; lx < 16; lx++) {
            // Surface heights of the row just north of this chunk, for shading the first row.
            int bx = cx * 16 + lx, bz = cz * 16 - 1;
            northY[lx] = surfaceY(level, chunk, bx, bz, ceiling, minY);
        }
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int x = cx * 16 + lx, z = cz * 16 + lz;
                int y = surfaceY(level, chunk, x, z, ceiling, minY);
                int north = northY[lx];
                northY[lx] = y;
                // surfaceY returns minY - 1 when no surface was found.
                if (y < minY) continue; // void column: leave 0 (transparent)
                pos.set(x, y, z);
                BlockState state = chunk.getBlockState(pos);
                MapColor mapColor = state.getMapColor(level, pos);
                if (mapColor == null || mapColor.id == 0) continue; // transparent block: leave 0
                Brightness brightness;
                if (mapColor == MapColor.WATER && !state.getFluidState().isEmpty()) {
                    // Water: depth shading with a checkerboard dither.
                    int depth = 0;
                    // Depth is capped at 12 blocks and stops at the world bottom.
                    while (depth < 12 && y - depth - 1 >= minY) {
                        pos.set(x, y - depth - 1, z);
                        if (chunk.getBlockState(pos).getFluidState().isEmpty()) break;
                        depth++;
                    }
                    // Depth 0 with the odd-cell offset gives 0.2 (HIGH); depth 6 gives 0.6 or 0.8
                    // (NORMAL); depth 9 or more gives LOW.
                    double d = depth * 0.1 + ((lx + lz) & 1) * 0.2;
                    brightness = d < 0.5 ? Brightness.HIGH : d > 0.9 ? Brightness.LOW : Brightness.NORMAL;
                } else {
                    int slope = y - north;
                    // The ±0.2 checkerboard term only tips a slope of exactly ±1 (0.8 ± 0.2), so
                    // flat ground stays NORMAL.
                    double d = slope * 0.8 + (((lx + lz) & 1) - 0.5) * 0.4;
                    // With no height to compare against (north is void), the column is drawn at
                    // normal brightness.
                    brightness = north < minY ? Brightness.NORMAL
                            : d > 0.6 ? Brightness.HIGH : d < -0.6 ? Brightness.LOW : Brightness.NORMAL;
                }
                out[lz << 4 | lx] = mapColor.getPackedId(brightness);
            }
        }
        return out;
    }

    /** The column the map colors: vanilla surface height, or the underside of the roof. */
    private static int surfaceY(ClientLevel level, LevelChunk chunk, int x, int z, boolean ceiling, int minY) {
        if (!ceiling) {
            return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        }
        // Scan down from the top of the logical height and return the first
        // block found below air.
        int top = minY + level.dimensionType().logicalHeight() - 1;
        boolean sawAir = false;
        for (int y = top; y >= minY; y--) {
            pos.set(x, y, z);
            if (level.getBlockState(pos).isAir()) {
                sawAir = true;
                continue;
            }
            // A block only counts once air was seen above it, so the solid roof itself is skipped.
            if (sawAir) return y;
        }
        return minY - 1;
    }

    /** Flush and drop state (world leave / shutdown). */
    public static void close() {
        if (data != null) {
            data.saveDirty();
        }
        data = null;
        key = null;
        lastScan.clear();
    }
}
