package com.welrino.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The menu's screen set. The color picker is layered over the main view,
 * so it counts as part of the menu.
 */
public final class MenuScreens {
    private MenuScreens() {}

    public static boolean isOpen(Minecraft mc) {
        Screen screen = mc.gui.screen();
        // The picker counts as open menu so menu-key handling and state survive while it covers
        // the main view.
        return screen instanceof MainScreen || screen instanceof ColorPickerScreen;
    }
}
