// Stand-in for Minecraft 26.2's class of this name: lists the key mappings by category; Escape
// returns to the parent screen.
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Only draws the mappings as text, scrolled by the wheel; the game's screen lists them with
 * buttons that rebind each key and a button that resets all, none of which exist here.
 */
public class KeyBindsScreen extends Screen {
    private static final int ROW = 12;
    private final Screen parent;
    private final Options options;
    private int scroll;

    public KeyBindsScreen(Screen parent, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.parent = parent;
        this.options = options;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        extractBackground(g, mouseX, mouseY, delta);
        g.centeredText(font, title.getString(), width / 2, 8, 0xFFFFFFFF);
        g.enableScissor(0, 24, width, height - 24);
        int y = 28 - scroll;
        for (Map.Entry<KeyMapping.Category, List<KeyMapping>> group : groups().entrySet()) {
            var id = group.getKey().id();
            g.centeredText(font, I18n.get("key.category." + id.getNamespace() + "." + id.getPath()), width / 2, y, 0xFFFFFF55);
            y += ROW;
            for (KeyMapping mapping : group.getValue()) {
                g.text(font, I18n.get(mapping.getName()), width / 2 - 150, y, 0xFFFFFFFF, true);
                g.text(font, mapping.getTranslatedKeyMessage().getString(), width / 2 + 60, y,
                        mapping.isDefault() ? 0xFFFFFFFF : 0xFFFFFF55, true);
                y += ROW;
            }
        }
        g.disableScissor();
        g.centeredText(font, I18n.get("gui.done") + " (Esc)", width / 2, height - 16, 0xFFFFFFFF);
    }

    private Map<KeyMapping.Category, List<KeyMapping>> groups() {
        Map<KeyMapping.Category, List<KeyMapping>> groups = new LinkedHashMap<>();
        for (KeyMapping mapping : options.keyMappings) {
            groups.computeIfAbsent(mapping.getCategory(), c -> new ArrayList<>()).add(mapping);
        }
        return groups;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, scroll - (int) Math.round(scrollY * ROW));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
