package com.welrino.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.Game;
import com.welrino.config.Presets;
import com.welrino.config.S;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Playtime HUD, Alerts, Design, Map, Statistics, Advanced and Help pages, driven through the
 * host runner at 640x360 GUI pixels. In the RAVEN look the sidebar item i sits at (48, 30 + 22 i); a
 * scroll is followed by 25 frames, in which the page's eased scrolling comes to rest.
 */
class PagesTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        // A finished tutorial keeps the tour from opening over the menu.
        game = Game.inWorld(dir, "extra.tutorial.done=true\n");
    }

    @BeforeEach
    void closeAndReset() {
        Game.closeAndReset();
    }

    /** Opens the menu (the scroll skips the open animation) on sidebar item i. */
    private static void open(int item) {
        // Item i is at y 30 + 22 i: item 3 at 96, item 13 at 316.
        game.run("key J", "tick 1", "scroll 0 0 0", "tick 1", "click 48 " + (30 + 22 * item), "wait 220", "tick 1");
    }

    /** The backups folder, emptied. */
    private static Path backups() throws IOException {
        Path backups = dir.resolve("config/daynight_countdown/backups");
        Files.createDirectories(backups);
        try (Stream<Path> list = Files.list(backups)) {
            // Empties the folder so the file counts below start from zero.
            for (Path p : list.toList()) Files.delete(p);
        }
        return backups;
    }

    private static String text() {
        return game.text();
    }

    private static void has(String... shown) {
        String text = text();
        for (String s : shown) assertTrue(text.contains(s), s + "\n---\n" + text);
    }

    @Test
    void playtimeHudAlertsStyleAndAccessibilityPages() {
        open(3);
        has("Day: ", "Shows now", "Overworld");
        // The backdrop label cycles through the five backdrops and wraps.
        for (String backdrop : List.of("Cave", "Nether", "Snow", "The End", "Overworld")) {
            game.run("click 569 78", "tick 1");
            has(backdrop);
        }
        // The 25 ticks let the scroll come to rest before the click.
        game.run("scroll 400 250 -14", "tick 25", "click 566 206", "tick 1");
        has("Text size\n125%", "Actual size\n133% at GUI scale 3");
        game.run("click 573 243", "tick 1");
        has("Text size\n100%", "Actual size\n100% at GUI scale 3");

        // Alerts: the two test notifications, the warning with its sound.
        game.run("click 48 140", "wait 220", "tick 1", "click 525 256", "wait 300", "tick 1");
        has("Day has begun\nThe sun is rising. Good morning!");
        assertTrue(game.run("click 574 256", "wait 300", "tick 1").contains("[sound] minecraft:block.note_block.pling"));
        has("Sunset soon\nOnly 0:30 left.");
        // Volume to 10 %, sounds off, sunset sound Harp; "Default sounds" restores all three.
        game.run("click 480 136", "click 588 116", "scroll 400 250 -8", "tick 25", "click 540 126", "click 520 196", "tick 1");
        has("Sunset sound\nHarp");
        game.run("click 573 188", "tick 1");
        has("Sunset sound\nBell");
        game.run("scroll 400 250 20", "tick 25");
        // Default sounds also restored Sounds and Volume.
        has("Sounds\nON", "Volume\n70%");

        game.run("click 48 184", "wait 220", "tick 1");
        has("MENU STYLE", "Menu style\nRaven", "Menu size\n100%", "Animation speed\n100%");
        game.run("click 48 228", "wait 220", "tick 1");
        has("ACCESSIBILITY", "Larger text\nOFF", "High contrast\nOFF", I18n.get("dnc.ui.acc_info").substring(0, 40));
        // High contrast draws the menu with the modern chrome.
        game.run("click 590 116", "tick 1");
        has("RAVEN NEXT LEVEL", "High contrast");
    }

    @Test
    void designPresetsApplyAndRecolourTheMenu() throws IOException {
        // Presets show where the menu colours apply: the MODERN look, set on the Style page.
        open(7);
        // Dropdown item 2 (y 108 + 13·2 = 134) is MODERN.
        game.run("click 530 96", "click 500 134", "key ctrl+S", "click 60 188", "wait 220", "tick 1", "scroll 700 400 -5", "tick 25");
        has("Classic", "Medieval");
        Path before = dir.resolve("before.png");
        Path after = dir.resolve("after.png");
        game.run("shot " + before);
        Presets[] presets = Stream.of(Presets.values()).filter(p -> !p.isCustom()).toArray(Presets[]::new);
        // Cards are five to a row, 96 apart and 48 rows apart: index 7 is at (369, 156).
        assertEquals(18, presets.length);
        for (int i = 0; i < presets.length; i++) {
            game.run("click " + (177 + 96 * (i % 5)) + " " + (108 + 48 * (i / 5)), "tick 1");
            String name = I18n.get(presets[i].labelKey());
            has("Design applied – Now using: " + name);
            // The card and the sidebar's design name follow what is now set.
            assertEquals(presets[i], Presets.current());
            assertTrue(text().endsWith("\n" + name), name + "\n" + text());
        }
        // Card index 2, at (177 + 96·2, 108).
        game.run("click 369 108", "shot " + after); // Light
        // Light's HUD text colour and plate opacity reach the playtime line.
        assertEquals(Presets.LIGHT.hudText, S.PH_COLOR.rgb());
        assertEquals(Presets.LIGHT.hudOpacity, S.PH_BG_OPACITY.i());
        // The panel behind the cards took Light's colours.
        assertNotEquals(ImageIO.read(before.toFile()).getRGB(1040, 504), ImageIO.read(after.toFile()).getRGB(1040, 504));
    }

    @Test
    void minimapKeyCaptureConflictResetAndControls() {
        open(4);
        game.run("scroll 400 250 -30", "tick 25", "click 537 165", "tick 1");
        has("Press a key… (Esc cancels)", "> ? <");
        game.run("key M", "tick 1");
        has("Key changed", "Minimap key", "Conflicts\nNone");
        // The new key works in game.
        game.run("key ESCAPE", "key M", "tick 1", "wait 300", "tick 1");
        has("Minimap hidden");
        assertTrue(game.read(dir.resolve("options.txt")).contains("key_key.daynight_countdown.minimap:key.keyboard.m"));

        open(4);
        game.run("scroll 400 250 -30", "tick 25", "click 537 165", "key W", "tick 1");
        has("Key conflict\nW is also used by: Walk Forwards", "Conflicts\nWalk Forwards");
        // The reset button puts back the default key K.
        game.run("click 578 165", "tick 1");
        has("Conflicts\nNone");
        assertTrue(game.read(dir.resolve("options.txt")).contains("key_key.daynight_countdown.minimap:key.keyboard.k"));
        game.run("key ESCAPE", "key K", "tick 1", "wait 300", "tick 1");
        has("Minimap shown");

        // Advanced: Controls opens the game's key binds, Escape comes back.
        open(12);
        game.run("scroll 400 250 -6", "tick 25");
        assertTrue(game.run("click 570 195").contains("[screen] KeyBindsScreen"));
        has("Key Binds", "Day/Night Countdown", "Open menu", "Toggle minimap");
        assertTrue(game.run("key ESCAPE").contains("[screen] MainScreen"));
    }

    @Test
    void statisticsDiagnosticsAndHelpPage() throws IOException {
        open(11);
        has("STATISTICS", "This session", "Design\nDark", "Features on\n9 / 9", "Playtime in this world");
        // Item 12, at y 294, is Advanced; its diagnostics are at the bottom.
        game.run("click 48 294", "wait 220", "tick 1", "scroll 400 250 -40", "tick 25");
        has("Minecraft\n26.2", "Fabric Loader\n", "Fabric API\n", "Mod version\n",
                "Java\n" + System.getProperty("java.version"), "Compatibility\nCompatible");
        assertFalse(text().contains(I18n.get("dnc.ui.not_available")), text());

        // Two changes, on the HUD and the Alerts page, in the Compare list.
        game.run("click 48 96", "wait 220", "tick 1", "click 588 287", "click 48 140", "wait 220", "tick 1", "click 490 136",
                "click 48 316", "wait 220", "tick 1");
        // The slider's x 490 lands on 20.
        has("Reset: HUD & playtime", "Show label\nNow: ON · Default: OFF", "Volume\nNow: 20 · Default: 70");
        // Reset one page: Cancel keeps both, Yes drops the HUD's from the list.
        game.run("click 578 98", "click 362 203", "tick 1");
        has("Show label\nNow: ON");
        game.run("click 578 98", "click 417 203", "tick 1");
        assertFalse(text().contains("Show label"), text());
        has("Volume\nNow: 20");
        // The arrows skip pages without settings and wrap.
        game.run("click 536 98", "tick 1");
        has("Reset: Map & minimap");
        game.run("click 498 98", "click 498 98", "tick 1");
        has("Reset: Advanced");
        game.run("click 578 194", "tick 1");
        has("All settings are at their default values.");
        // Makes a change again so that resetting everything has something to clear.
        game.run("click 48 96", "wait 220", "tick 1", "click 588 287", "click 48 316", "wait 220", "tick 1", "click 566 124", "click 417 203", "tick 1");
        has("All settings are at their default values.");

        Path backups = backups();
        // x 473 creates a backup; x 561 opens the folder.
        String out = game.run("click 473 150", "tick 1", "click 561 150");
        assertTrue(out.contains("[open] " + backups), out);
        List<Path> files;
        try (Stream<Path> list = Files.list(backups)) {
            files = list.toList();
        }
        assertEquals(1, files.size());
        has("Backup created\n" + files.get(0).getFileName());
        assertEquals(game.read(game.config("daynight_countdown.properties")), game.read(files.get(0)));
    }

    @Test
    void backupKeepsTheNewestTen() throws IOException {
        Path backups = backups();
        // Eleven names, 000010 to 000020, each the same length; with the new backup there are
        // twelve, and the oldest two go.
        for (int i = 10; i < 21; i++) Files.writeString(backups.resolve("config-20000101-0000" + i + ".properties"), "");
        Files.writeString(backups.resolve("notes.txt"), "");
        open(13);
        game.run("click 473 150");
        String[] left = backups.toFile().list();
        // Ten backups plus notes.txt: files not named like a backup are kept.
        assertEquals(11, left.length, String.join(" ", left));
        assertFalse(new File(backups.toFile(), "config-20000101-000010.properties").exists());
        assertFalse(new File(backups.toFile(), "config-20000101-000011.properties").exists());
        assertTrue(new File(backups.toFile(), "config-20000101-000012.properties").exists());
        assertTrue(new File(backups.toFile(), "notes.txt").exists());
    }

    @Test
    void everyPresetIsRecognisedAfterItIsApplied() {
        // Every test starts from defaults, which match Dark.
        assertEquals(Presets.DARK, Presets.current(), "the defaults are Dark");
        for (Presets p : Presets.values()) {
            if (p.isCustom()) continue;
            p.apply();
            assertEquals(p, Presets.current());
        }
        S.UI_BG.set(0x123456);
        assertEquals(Presets.CUSTOM, Presets.current(), "one colour off any preset");
    }
}
