// Stand-in for Minecraft 26.2's class of this name: the clipboard is kept in memory.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
        System.out.println("[clipboard] " + clipboard);
    }
}
