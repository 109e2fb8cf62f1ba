// Stand-in for Minecraft 26.2's class of this name: a block kind with its map colour and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    private final MapColor mapColor;
    private final FluidState fluidState;
    private final boolean air;

    public BlockState(MapColor mapColor, FluidState fluidState, boolean air) {
        this.mapColor = mapColor;
        this.fluidState = fluidState;
        this.air = air;
    }

    public FluidState getFluidState() {
        return fluidState;
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return mapColor;
    }

    public boolean isAir() {
        return air;
    }
}
