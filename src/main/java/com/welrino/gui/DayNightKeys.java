package com.welrino.gui;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;

/**
 * Access to the Day&amp;Night Countdown key bindings. The bindings live in
 * vanilla's {@code Options.keyMappings}; this is a thin facade with one
 * shared definition of menu-key semantics.
 */
public final class DayNightKeys {
    private DayNightKeys() {}

    /** Opens the countdown menu. */
    public static KeyMapping MENU;
    /** Shows/hides the minimap. */
    public static KeyMapping MINIMAP;

    /** Default minimap key code (GLFW key K). */
    public static final int DEFAULT_MINIMAP = 75;

    /** The single definition of "this event is the menu key". */
    public static boolean matchesMenuKey(KeyEvent event) {
        // A null MENU means the bindings are not registered yet; every event then counts as not
        // the menu key.
        return MENU != null && MENU.matches(event);
    }

    /** True while the menu key is bound to bare J. */
    public static boolean isMenuKeyJ() {
        // Compares the saved key name, so any other key, including an unbound one, gives false.
        return MENU != null && MENU.saveString().equals("key.keyboard.j");
    }

    /** The current menu key as player-facing text. */
    public static String boundKeyName() {
        return MENU == null ? "?" : MENU.getTranslatedKeyMessage().getString();
    }

    /**
     * Human-readable list of other actions bound to the same key as the
     * menu key. Debug-category bindings are excluded, since they are combos
     * with the debug modifier.
     */
    public static List<String> conflicts() {
        List<String> out = new ArrayList<>();
        // An unbound menu key would match every other unbound action, so it reports no conflicts.
        if (MENU == null || MENU.isUnbound()) return out;
        for (KeyMapping other : Minecraft.getInstance().options.keyMappings) {
            // same() compares keys, so the menu binding itself is skipped by identity.
            if (other == MENU || !other.same(MENU)) continue;
            if (isDebugCombo(other)) continue;
            out.add(I18n.get(other.getName()));
        }
        return out;
    }

    /** Display name of any key binding (for conflict chat messages). */
    public static String keyName(KeyMapping km) {
        return km == null ? "?" : km.getTranslatedKeyMessage().getString();
    }

    /**
     * Actions bound to the same key as {@code mapping} — debug-modifier combos
     * excluded, as in {@link #conflicts()}.
     */
    public static List<String> conflicts(KeyMapping mapping) {
        List<String> out = new ArrayList<>();
        if (mapping == null || mapping.isUnbound()) return out;
        for (KeyMapping other : Minecraft.getInstance().options.keyMappings) {
            // Skips the mapping itself; same() alone would list it as its own conflict.
            if (other == mapping || !other.same(mapping)) continue;
            if (isDebugCombo(other)) continue;
            out.add(I18n.get(other.getName()));
        }
        return out;
    }

    /** Whether the debug modifier key is currently held. */
    public static boolean debugModifierDown() {
        Options o = Minecraft.getInstance().options;
        return o.keyDebugModifier != null && o.keyDebugModifier.isDown();
    }

    static boolean isDebugCombo(KeyMapping other) {
        // Any binding in the DEBUG category counts as a debug combo, whatever its key.
        return other.getCategory() == KeyMapping.Category.DEBUG;
    }

    /** Re-binds one of our actions and persists the change to the options. */
    public static void rebind(KeyMapping mapping, InputConstants.Key key) {
        if (mapping == null) return;
        mapping.setKey(key);
        // Without this rebuild the lookup map still points at the old key until the next restart.
        KeyMapping.resetMapping(); // rebuild vanilla's key lookup map
        // Saving right away keeps the new binding if the game exits before the options are written
        // otherwise.
        Minecraft.getInstance().options.save();
    }

    public static void resetToDefault(KeyMapping mapping) {
        if (mapping != null) rebind(mapping, mapping.getDefaultKey());
    }
}
