// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Reports fixed values: 20 of 20 health, no absorption, no armour, where the game reads live
 * state.
 */
public abstract class LivingEntity extends Entity {
    public boolean showVehicleHealth() {
        return false;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attribute == Attributes.MAX_HEALTH ? 20 : 0;
    }

    public float getHealth() {
        return 20;
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return 0;
    }

    public int getArmorValue() {
        return 0;
    }
}
