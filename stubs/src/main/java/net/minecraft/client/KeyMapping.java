// Stand-in for Minecraft 26.2's class of this name: a named action bound to a key, counting clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.put(name, this);
        resetMapping();
    }

    /** One press of the key with this code: every mapping bound to it counts a click. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : MAP.getOrDefault(InputConstants.Type.KEYSYM.getOrCreate(keyCode), List.of())) {
            mapping.clickCount++;
        }
    }

    /** Rebuilds the key lookup after keys were changed. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean matches(KeyEvent event) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    public String saveString() {
        return key.getName();
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key.getDisplayName());
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public Category getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {
        public static final Category DEBUG = register(Identifier.withDefaultNamespace("debug"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
