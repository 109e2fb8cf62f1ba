// Stand-in for Minecraft 26.2's record of this name: only the members the mod calls.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == 256;
    }
}
