// Stand-in for Fabric API's class of this name: a few of the game's HUD layers, in draw order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier HEALTH_BAR = Identifier.withDefaultNamespace("health_bar");
    public static final Identifier MOUNT_HEALTH = Identifier.withDefaultNamespace("mount_health");
    public static final Identifier OVERLAY_MESSAGE = Identifier.withDefaultNamespace("overlay_message");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    public static final Identifier SUBTITLES = Identifier.withDefaultNamespace("subtitles");

    private VanillaHudElements() {
    }
}
