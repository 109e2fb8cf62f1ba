// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    private static final Attribute MAX_HEALTH_ATTRIBUTE = new Attribute("attribute.name.max_health");
    public static final Holder<Attribute> MAX_HEALTH = () -> MAX_HEALTH_ATTRIBUTE;
}
