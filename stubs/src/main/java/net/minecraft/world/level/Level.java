// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Every read is abstract here for a subclass to supply, where the game's class implements them
 * itself.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract DimensionType dimensionType();

    public abstract ResourceKey<Level> dimension();

    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public abstract int getMinY();

    public abstract long getDefaultClockTime();

    public abstract long getGameTime();
}
