// Stand-in for Minecraft 26.2's class of this name: GLFW key codes and the keys made from them.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;

public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_F = 70;
    public static final int KEY_S = 83;
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;

    /** Keyboard code to {save name after "key.keyboard.", display name}. */
    private static final Map<Integer, String[]> KEYBOARD = new HashMap<>();

    static {
        name(32, "space", "Space");
        name(39, "apostrophe", "'");
        name(44, "comma", ",");
        name(45, "minus", "-");
        name(46, "period", ".");
        name(47, "slash", "/");
        name(59, "semicolon", ";");
        name(61, "equal", "=");
        name(91, "left.bracket", "[");
        name(92, "backslash", "\\");
        name(93, "right.bracket", "]");
        name(96, "grave.accent", "`");
        for (int c = '0'; c <= '9'; c++) name(c, String.valueOf((char) c), String.valueOf((char) c));
        for (int c = 'A'; c <= 'Z'; c++) name(c, String.valueOf((char) (c + 32)), String.valueOf((char) c));
        name(256, "escape", "Escape");
        name(257, "enter", "Enter");
        name(258, "tab", "Tab");
        name(259, "backspace", "Backspace");
        name(260, "insert", "Insert");
        name(261, "delete", "Delete");
        name(262, "right", "Right Arrow");
        name(263, "left", "Left Arrow");
        name(264, "down", "Down Arrow");
        name(265, "up", "Up Arrow");
        name(266, "page.up", "Page Up");
        name(267, "page.down", "Page Down");
        name(268, "home", "Home");
        name(269, "end", "End");
        name(280, "caps.lock", "Caps Lock");
        for (int i = 1; i <= 12; i++) name(289 + i, "f" + i, "F" + i);
        name(335, "keypad.enter", "Keypad Enter");
        name(340, "left.shift", "Left Shift");
        name(341, "left.control", "Left Control");
        name(342, "left.alt", "Left Alt");
        name(344, "right.shift", "Right Shift");
        name(345, "right.control", "Right Control");
        name(346, "right.alt", "Right Alt");
    }

    /** The unbound key. */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private static void name(int code, String save, String display) {
        KEYBOARD.put(code, new String[] {save, display});
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /** The key with this save name ("key.keyboard.j", "key.mouse.4"); UNKNOWN when there is none. */
    public static Key getKey(String name) {
        if (name.startsWith("key.mouse.")) {
            String rest = name.substring("key.mouse.".length());
            switch (rest) {
                case "left": return Type.MOUSE.getOrCreate(0);
                case "right": return Type.MOUSE.getOrCreate(1);
                case "middle": return Type.MOUSE.getOrCreate(2);
                default:
                    try {
                        return Type.MOUSE.getOrCreate(Integer.parseInt(rest) - 1);
                    } catch (NumberFormatException e) {
                        return UNKNOWN;
                    }
            }
        }
        if (name.startsWith("key.keyboard.")) {
            String rest = name.substring("key.keyboard.".length());
            for (Map.Entry<Integer, String[]> e : KEYBOARD.entrySet()) {
                if (e.getValue()[0].equals(rest)) return Type.KEYSYM.getOrCreate(e.getKey());
            }
        }
        // A name that matches neither prefix gives UNKNOWN in this stub, where Minecraft throws
        // IllegalArgumentException. A numeric name such as key.keyboard.320 also gives UNKNOWN
        // here, since only the table's names are matched.
        return UNKNOWN;
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int code) {
            Key key = keys.get(code);
            if (key == null) {
                key = new Key(this, code);
                keys.put(code, key);
            }
            return key;
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;
        private final String displayName;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            if (type == Type.MOUSE) {
                String[] names = {"left", "right", "middle"};
                name = "key.mouse." + (value >= 0 && value < 3 ? names[value] : String.valueOf(value + 1));
                String[] shown = {"Left Button", "Right Button", "Middle Button"};
                displayName = value >= 0 && value < 3 ? shown[value] : "Button " + (value + 1);
            } else if (value == -1) {
                name = "key.keyboard.unknown";
                displayName = "Not Bound";
            } else {
                // Codes missing from the table, such as the keypad digits, get a numeric name like
                // key.keyboard.320 in this stub. Minecraft names them, for example
                // key.keyboard.keypad.0.
                String[] n = KEYBOARD.get(value);
                name = "key.keyboard." + (n == null ? String.valueOf(value) : n[0]);
                displayName = n == null ? "Key " + value : n[1];
            }
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The save name, e.g. "key.keyboard.j". */
        public String getName() {
            return name;
        }

        /** The name shown to the player, e.g. "J" or "Left Shift". */
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
