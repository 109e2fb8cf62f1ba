// Stand-in for Minecraft 26.2's class of this name: the HUD's state and the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    /** Replaces the open screen (null closes it) and sizes and initialises the new one. */
    public void setScreen(Screen next) {
        screen = next;
        System.out.println("[screen] " + (next == null ? "none" : next.getClass().getSimpleName()));
        if (next != null) {
            var window = Minecraft.getInstance().getWindow();
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
