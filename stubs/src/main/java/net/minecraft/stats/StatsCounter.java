// Stand-in for Minecraft 26.2's class of this name: stat values keyed by stat type and value.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsCounter {
    private final Map<List<Object>, Integer> values = new HashMap<>();

    public <T> int getValue(StatType<T> type, T stat) {
        return values.getOrDefault(List.of(type, stat), 0);
    }

    public <T> void setValue(StatType<T> type, T stat, int value) {
        values.put(List.of(type, stat), value);
    }
}
