// Stand-in for Fabric API's class of this name: the HUD layer order, plus extract/ids for the host runner.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** A layer with the elements attached before and after it, each in registration order. */
    private record Layer(Identifier id, HudElement element, List<Layer> before, List<Layer> after) {
        Layer(Identifier id, HudElement element) {
            this(id, element, new ArrayList<>(), new ArrayList<>());
        }
    }

    private static final List<Layer> LAYERS = new ArrayList<>();

    static {
        // The game's own layers draw nothing here.
        for (Identifier id : new Identifier[] {VanillaHudElements.HOTBAR, VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.CHAT,
                VanillaHudElements.SUBTITLES}) {
            LAYERS.add(new Layer(id, (g, d) -> {}));
        }
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        find(beforeThis, LAYERS).before.add(new Layer(id, element));
    }

    public static void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
        find(afterThis, LAYERS).after.add(new Layer(id, element));
    }

    /** Calls every element in layer order. */
    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : flatten(LAYERS, new ArrayList<>())) {
            layer.element.extractRenderState(graphics, deltaTracker);
        }
    }

    /** The current layer order. */
    public static List<Identifier> ids() {
        List<Identifier> ids = new ArrayList<>();
        for (Layer layer : flatten(LAYERS, new ArrayList<>())) {
            ids.add(layer.id);
        }
        return ids;
    }

    private static List<Layer> flatten(List<Layer> layers, List<Layer> out) {
        for (Layer layer : layers) {
            flatten(layer.before, out);
            out.add(layer);
            flatten(layer.after, out);
        }
        return out;
    }

    private static Layer find(Identifier id, List<Layer> layers) {
        for (Layer layer : flatten(layers, new ArrayList<>())) {
            if (layer.id.equals(id)) return layer;
        }
        throw new IllegalArgumentException("Unknown HUD element: " + id);
    }
}
