/*
 * Starts the mod in a temp folder and checks that its two key mappings and three HUD elements are
 * registered, that session time counts from mod start, and that the hud command hides and shows
 * the day readout while saving the switch in the config file.
 */
package com.welrino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.logic.Stats;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    static Path dir;

    @Test
    void startsFromFabricModJsonAndTogglesTheHudByCommand() {
        Game game = new Game(dir);
        List<String> keys = Arrays.stream(Minecraft.getInstance().options.keyMappings).map(KeyMapping::getName).toList();
        assertTrue(keys.containsAll(List.of("key.daynight_countdown.settings", "key.daynight_countdown.minimap")), keys.toString());
        assertEquals(3, HudElementRegistry.ids().stream().filter(id -> id.getNamespace().equals(WelriNoClient.MOD_ID)).count());
        // Waits 1100 ms before any world is joined, so at least one whole second must already be
        // counted.
        game.run("wait 1100");
        assertTrue(Stats.sessionSeconds() >= 1, "\"Game running for\" counts from the start of the mod");

        game.run("join New World", "tick 20");
        assertTrue(game.text().contains("Day: "), game.text());
        // Both /raven and /daynight reach the same toggle, and each change is written to the file
        // at once.
        assertTrue(game.run("/raven hud").contains("[chat] HUD hidden."));
        assertTrue(game.read(game.config("daynight_countdown.properties")).contains("enabled=false"));
        // The readout disappears only after the next tick draws the screen again.
        game.run("tick 1");
        assertTrue(!game.text().contains("Day: "), game.text());
        assertTrue(game.run("/daynight hud").contains("[chat] HUD shown."));
        assertTrue(game.read(game.config("daynight_countdown.properties")).contains("phud.enabled=true"));
    }
}
