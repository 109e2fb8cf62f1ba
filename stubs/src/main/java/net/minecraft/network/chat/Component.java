// Stand-in for Minecraft 26.2's interface of this name: a text, translated when read.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public interface Component {
    String getString();

    static Component empty() {
        return () -> "";
    }

    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key) {
        return () -> I18n.get(key);
    }
}
