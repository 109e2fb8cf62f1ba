// Stand-in for Minecraft 26.2's class of this name: a fixed grid of 6 GUI pixels per character and
// 9 per line.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text == null ? 0 : 6 * text.codePointCount(0, text.length());
    }
}
