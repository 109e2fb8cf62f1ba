// Stand-in for Minecraft 26.2's class of this name: chunks near the load center are loaded.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private static final int RADIUS = 8;

    private final ClientLevel level;
    private int centerX;
    private int centerZ;

    ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    void setCenter(int chunkX, int chunkZ) {
        centerX = chunkX;
        centerZ = chunkZ;
    }

    /** The chunk when it is within 8 chunks of the load center, else null. */
    public LevelChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        if (Math.abs(chunkX - centerX) > RADIUS || Math.abs(chunkZ - centerZ) > RADIUS) return null;
        return new LevelChunk(level);
    }
}
