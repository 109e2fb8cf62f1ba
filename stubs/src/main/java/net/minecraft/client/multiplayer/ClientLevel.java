// Stand-in for Minecraft 26.2's class of this name: the overworld with a fixed terrain and a settable clock.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class ClientLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int SEA_LEVEL = 62;
    private static final DimensionType OVERWORLD_TYPE = new DimensionType(false, 384);

    private static final FluidState NO_FLUID = new FluidState(true);
    private static final BlockState AIR = new BlockState(MapColor.NONE, NO_FLUID, true);
    private static final BlockState WATER = new BlockState(MapColor.WATER, new FluidState(false), false);
    private static final BlockState SAND = new BlockState(MapColor.SAND, NO_FLUID, false);
    private static final BlockState GRASS = new BlockState(MapColor.GRASS, NO_FLUID, false);
    private static final BlockState STONE = new BlockState(MapColor.STONE, NO_FLUID, false);
    private static final BlockState SNOW = new BlockState(MapColor.SNOW, NO_FLUID, false);

    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private long clockTime;
    private long gameTime;
    private boolean clockRunning = true;

    /** The overworld. */
    public ClientLevel() {
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public void setClockTime(long time) {
        clockTime = time;
    }

    public void setClockRunning(boolean running) {
        clockRunning = running;
    }

    /** Game time +1; clock time +1 while the clock runs. */
    public void tick() {
        gameTime++;
        if (clockRunning) clockTime++;
    }

    /** Chunks within 8 chunks of this block position are loaded. */
    public void setLoadCenter(int blockX, int blockZ) {
        chunkSource.setCenter(blockX >> 4, blockZ >> 4);
    }

    @Override
    public long getDefaultClockTime() {
        return clockTime;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public DimensionType dimensionType() {
        return OVERWORLD_TYPE;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    /** One above the highest non-air block of the column (water included). */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return Math.max(ground(x, z), SEA_LEVEL) + 1;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        // Heights out of range give plain air here, where the game gives void air.
        if (y < MIN_Y || y >= MIN_Y + OVERWORLD_TYPE.logicalHeight()) return AIR;
        int ground = ground(pos.getX(), pos.getZ());
        if (y > ground) return y <= SEA_LEVEL ? WATER : AIR;
        if (y < ground) return STONE;
        // Sand at the shore and under water, grass above, bare stone higher up and snow on the peaks.
        return ground <= SEA_LEVEL + 1 ? SAND : ground < 80 ? GRASS : ground < 90 ? STONE : SNOW;
    }

    /** Top solid block of a column: a smooth sum of waves, from about 30 to 100. */
    private static int ground(int x, int z) {
        double h = 66 + 18 * Math.sin(x * 0.02) * Math.cos(z * 0.025)
                + 10 * Math.sin(x * 0.05 + z * 0.03 + 1) + 6 * Math.cos(z * 0.07 - x * 0.01);
        return (int) Math.floor(h);
    }
}
