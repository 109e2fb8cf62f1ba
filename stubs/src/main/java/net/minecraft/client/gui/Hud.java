// Stand-in for Minecraft 26.2's class of this name: the vanilla HUD's timers for the held item's name
// and the action-bar message (the mod reads them by reflection; tests may set them).
package net.minecraft.client.gui;

public class Hud {
    public int toolHighlightTimer;
    public int overlayMessageTime;
}
