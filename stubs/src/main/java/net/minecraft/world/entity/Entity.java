// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls, plus setPos/setYRot.
package net.minecraft.world.entity;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

/**
 * Gives fixed answers: never riding, eyes never in a fluid, air always full at 300, where the game
 * tracks each live.
 */
public abstract class Entity {
    private double x;
    private double y;
    private double z;
    private float yRot;

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Entity getVehicle() {
        return null;
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return false;
    }

    public int getAirSupply() {
        return 300;
    }

    public int getMaxAirSupply() {
        return 300;
    }
}
