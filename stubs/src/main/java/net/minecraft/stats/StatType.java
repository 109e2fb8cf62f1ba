// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.stats;

public class StatType<T> {
    private final String name;

    public StatType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
