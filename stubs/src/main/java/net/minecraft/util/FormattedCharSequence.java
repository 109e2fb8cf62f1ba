// Stand-in for Minecraft 26.2's interface of this name: keeps the plain string.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    /** The characters, without style (what the edit box draws). */
    String string();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
