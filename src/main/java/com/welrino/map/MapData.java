/*
 * Holds one world's map colors in memory per region, loading region files from dir on first use
 * and writing changed ones back. Lookups call region() without create and remember regions that
 * have no file in missing, so repeated misses skip the filesystem; put() creates empty regions
 * instead. Every access stamps lastUse from a shared counter, and once more than 96 regions are
 * held the least recently used one is written if dirty and dropped. Changes reach disk only
 * through saveDirty() or eviction, and version lets callers notice that content changed.
 */
package com.welrino.map;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The whole persistent map model for one world. Region files cover a 32x32 chunk
 * block. Colors are stored one byte per block column, 256 bytes per chunk.
 * Unknown stays 0. The model is not safe to touch from several threads.
 */
public final class MapData {

    /** Chunks per region file side. */
    public static final int REGION_CHUNKS = 32;
    /** Bytes per stored chunk (16x16 block columns). */
    public static final int CHUNK_BYTES = 16 * 16;

    /**
     * The first int of every region file must match this value, or the file is quarantined on
     * load.
     */
    private static final int MAGIC = 0x444E4D31; // "DNM1"
    private static final int MAX_REGIONS_IN_MEMORY = 96;

    /**
     * count is the number of non-null chunk slots and is written as the file's entry count, so it
     * must stay in step with chunks.
     */
    static final class Region {
        final int rx;
        final int rz;
        /** 1024 entries; null = unknown chunk. */
        final byte[][] chunks = new byte[REGION_CHUNKS * REGION_CHUNKS][];
        /**
         * dirty is set by put() and cleared only after a successful write.
         */
        boolean dirty;
        long lastUse;
        int count;

        Region(int rx, int rz) {
            this.rx = rx;
            this.rz = rz;
        }
    }

    private final Path dir;
    private final Map<Long, Region> regions = new HashMap<>();
    /**
     * A cache of region keys that had no readable file; it is cleared as a whole once it grows
     * past 20000 entries.
     */
    private final Set<Long> missing = new HashSet<>();
    private int version;
    private long useCounter;

    public MapData(Path dir) {
        this.dir = dir;
    }

    public Path dir() {
        return dir;
    }

    /** Bumps on every content change. */
    public int version() {
        return version;
    }

    private static long key(int rx, int rz) {
        // rx fills the high 32 bits and rz the low 32; masking rz keeps a negative rz from
        // flipping the high bits, so each pair gets its own key.
        return ((long) rx << 32) ^ (rz & 0xFFFFFFFFL);
    }

    private Region region(int rx, int rz, boolean create) {
        long key = key(rx, rz);
        Region region = regions.get(key);
        if (region == null) {
            // With create set, a cached miss is ignored and the file is looked up again.
            if (!create && missing.contains(key)) {
                return null;
            }
            region = load(rx, rz);
            if (region == null) {
                if (!create) {
                    if (missing.size() > 20000) {
                        missing.clear();
                    }
                    missing.add(key);
                    return null;
                }
                region = new Region(rx, rz);
            }
            // The region now exists in memory, so its miss entry is dropped.
            missing.remove(key);
            // The new region is stamped before eviction runs, so it has the highest lastUse and is
            // never the one evicted.
            region.lastUse = ++useCounter;
            regions.put(key, region);
            if (regions.size() > MAX_REGIONS_IN_MEMORY) {
                evictOldest();
            }
        }
        region.lastUse = ++useCounter;
        return region;
    }

    /** Color index for absolute block coordinates, 0 when unknown. */
    public int get(int x, int z) {
        // floorDiv and floorMod handle negative coordinates: x = -1 lies in chunk -1 at column 15.
        byte[] chunk = chunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        // Columns are stored row by row, z*16 + x, and the mask returns 0..255 instead of a
        // negative byte.
        return chunk == null ? 0 : (chunk[(Math.floorMod(z, 16) << 4) | Math.floorMod(x, 16)] & 0xFF);
    }

    /** Raw 256 bytes of one stored chunk or null. Callers must not modify it. */
    public byte[] chunk(int chunkX, int chunkZ) {
        // A read never creates a region, but it may load one from disk and so evict another.
        Region region = region(Math.floorDiv(chunkX, REGION_CHUNKS), Math.floorDiv(chunkZ, REGION_CHUNKS), false);
        return region == null ? null : region.chunks[index(chunkX, chunkZ)];
    }

    private static int index(int chunkX, int chunkZ) {
        // Example: chunkX = -1, chunkZ = 33 gives 1*32 + 31 = 63.
        return Math.floorMod(chunkZ, REGION_CHUNKS) * REGION_CHUNKS + Math.floorMod(chunkX, REGION_CHUNKS);
    }

    /**
     * Stores one scanned chunk. Only non-zero scanned columns overwrite; a zero
     * (unknown) column keeps its previous color.
     *
     * @return true when something changed
     */
    public boolean put(int chunkX, int chunkZ, byte[] chunk) {
        if (chunk == null || chunk.length != CHUNK_BYTES) {
            throw new IllegalArgumentException("chunk needs " + CHUNK_BYTES + " bytes");
        }
        Region region = region(Math.floorDiv(chunkX, REGION_CHUNKS),
                Math.floorDiv(chunkZ, REGION_CHUNKS), true);
        int idx = index(chunkX, chunkZ);
        byte[] previous = region.chunks[idx];
        if (previous != null && Arrays.equals(previous, chunk)) {
            return false;
        }
        // The caller's array is copied, so later changes to it do not reach the stored data.
        byte[] keep = chunk.clone();
        // Merge step: where the new scan has 0 and the old data has, say, 5, the 5 is kept.
        if (previous != null) {
            for (int i = 0; i < CHUNK_BYTES; i++) {
                if (keep[i] == 0) {
                    keep[i] = previous[i];
                }
            }
        }
        // A scan that only adds zeros over known columns ends up equal to the old data and counts
        // as no change.
        if (previous != null && Arrays.equals(previous, keep)) {
            return false;
        }
        // count rises only when an empty slot is filled, not when a stored chunk is replaced.
        if (previous == null) {
            region.count++;
        }
        region.chunks[idx] = keep;
        region.dirty = true;
        version++;
        return true;
    }

    /** Number of stored chunks in the regions currently held in memory. */
    public int loadedChunkCount() {
        int total = 0;
        for (Region region : regions.values()) {
            total += region.count;
        }
        return total;
    }

    private Path file(int rx, int rz) {
        // Without a directory the model is memory-only: load finds nothing and write returns at
        // once.
        return dir == null ? null : dir.resolve("r." + rx + "." + rz + ".dnm");
    }

    private Region load(int rx, int rz) {
        Path file = file(rx, rz);
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        Region region = new Region(rx, rz);
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
            if (in.readInt() != MAGIC) {
                throw new IOException("bad header");
            }
            int filled = in.readInt();
            // The count is checked against the 1024 slots before any chunk is read.
            if (filled < 0 || filled > REGION_CHUNKS * REGION_CHUNKS) {
                throw new IOException("bad count");
            }
            for (int i = 0; i < filled; i++) {
                int idx = in.readUnsignedShort();
                // readUnsignedShort yields 0..65535, so indices past the last slot are rejected
                // here.
                if (idx >= REGION_CHUNKS * REGION_CHUNKS) {
                    throw new IOException("bad index");
                }
                byte[] chunk = new byte[CHUNK_BYTES];
                in.readFully(chunk);
                // A repeated index overwrites the earlier chunk but is counted once.
                if (region.chunks[idx] == null) {
                    region.count++;
                }
                region.chunks[idx] = chunk;
            }
            return region;
        } catch (IOException | RuntimeException e) {
            // A failing file is moved aside, so the next lookup finds no file and treats the
            // region as missing or new.
            quarantine(file);
            return null;
        }
    }

    private static void quarantine(Path file) {
        try {
            // An older .broken copy of the same region is overwritten.
            Files.move(file, file.resolveSibling(file.getFileName() + ".broken"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // best effort; the file stays where it is
        }
    }

    private void write(Region region) throws IOException {
        Path file = file(region.rx, region.rz);
        if (file == null) {
            return;
        }
        Files.createDirectories(file.getParent());
        // The data goes to a temporary file first, so the existing region file is replaced only
        // after the whole stream has been written and closed.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream raw = Files.newOutputStream(temp);
             DataOutputStream out = new DataOutputStream(new GZIPOutputStream(raw))) {
            out.writeInt(MAGIC);
            out.writeInt(region.count);
            for (int i = 0; i < region.chunks.length; i++) {
                byte[] chunk = region.chunks[i];
                if (chunk != null) {
                    out.writeShort(i);
                    out.write(chunk);
                }
            }
        }
        try {
            // An atomic move is tried first; if the filesystem refuses it, a plain replacing move
            // follows.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
        // A failed write throws before this line, so the region stays dirty and is tried again by
        // the next save.
        region.dirty = false;
    }

    /** Writes every dirty region; returns the last error text or null. */
    public String saveDirty() {
        String lastError = null;
        // A failing region does not stop the loop; only the last error text is returned.
        for (Region region : regions.values()) {
            if (!region.dirty) {
                continue;
            }
            try {
                write(region);
            } catch (IOException | RuntimeException e) {
                lastError = e.toString();
            }
        }
        return lastError;
    }

    private void evictOldest() {
        Region oldest = null;
        for (Region region : regions.values()) {
            // A linear scan over the held regions, which is at most 97 of them.
            if (oldest == null || region.lastUse < oldest.lastUse) {
                oldest = region;
            }
        }
        if (oldest == null) {
            return;
        }
        // A dirty region whose write fails stays in memory, so the next save tries it again.
        if (oldest.dirty) {
            try {
                write(oldest);
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
        regions.remove(key(oldest.rx, oldest.rz));
    }

    /** Drops every region and its files. */
    public void clear() {
        // In-memory regions are dropped without being written, so unsaved changes are lost along
        // with the files.
        regions.clear();
        missing.clear();
        version++;
        if (dir != null && Files.isDirectory(dir)) {
            try (var stream = Files.list(dir)) {
                for (Path file : new ArrayList<>(stream
                        .filter(path -> path.getFileName().toString().startsWith("r.")).toList())) {
                    Files.deleteIfExists(file);
                }
            } catch (IOException e) {
                // best effort
            }
        }
    }

    /** Filesystem-safe world identifier. */
    public static String safeName(String raw) {
        if (raw == null || raw.isBlank()) {
            return "unknown";
        }
        StringBuilder name = new StringBuilder();
        for (char c : raw.toCharArray()) {
            // Every character other than letters, digits, '.', '-' and '_' becomes '_'.
            name.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
        }
        String result = name.toString();
        if (result.length() > 80) {
            // A 100-character name becomes its first 60 characters, '_' and the hex hash of the
            // raw name, so long names that share a prefix still tend to differ.
            result = result.substring(0, 60) + "_" + Integer.toHexString(raw.hashCode());
        }
        return result;
    }
}
