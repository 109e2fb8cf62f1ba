/*
 * Checks the settings file in two ways. One uses a game started in a world with a prepared file
 * and driven through the settings menu with keys and clicks. The other calls ConfigManager.init
 * directly on per-test temp folders. ConfigManager and the S settings are global, so each rule
 * test re-inits from its own folder, and the AfterEach points them back at the game's config
 * folder so later tests see the game's file again.
 */
package com.welrino.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.Game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** config/daynight_countdown.properties: the game's file through the runner, rules on temp folders. */
class ConfigTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        // sound.volume=loud is the one invalid value; the extra.* lines are not settings and must
        // come through a save unchanged.
        game = Game.inWorld(dir, """
                extra.tutorial.done=true
                extra.myplugin.key=hello
                adv.rounding=NEAREST
                sound.volume=loud
                """);
    }

    /** The rule tests point the settings at their own folders; the game's file comes back after each. */
    @AfterEach
    void backToTheGamesFile() {
        ConfigManager.init(dir.resolve("config"));
    }

    /**
     * Always writes the file name ConfigManager reads, replacing any earlier content, and returns
     * its path for later reads.
     */
    private static Path write(Path folder, String text) throws IOException {
        Path file = folder.resolve("daynight_countdown.properties");
        Files.writeString(file, text);
        return file;
    }

    @Test
    void readOnStartWrittenOnSaveWithTheExtrasKept() {
        assertTrue(game.text().contains("Settings loaded with warnings\n1 invalid value(s) were reset to default."),
                game.text());
        // J opens the menu, and the two PAGE_UP presses reach the page that shows Rounding, so the
        // loaded NEAREST must be visible.
        game.run("key J", "tick 1", "scroll 0 0 0", "key PAGE_UP", "key PAGE_UP", "tick 1");
        assertTrue(game.text().contains("Rounding\nNearest"), game.text());
        // Seven PAGE_DOWN presses reach Volume, which shows 70% because "loud" was reset to its
        // default.
        for (int i = 0; i < 7; i++) game.run("key PAGE_DOWN");
        game.run("wait 220", "tick 1");
        assertTrue(game.text().contains("Volume\n70%"), game.text());

        // The click changes the volume, and ctrl+S saves; the file then holds 50, the value the
        // click set.
        game.run("click 518 136", "key ctrl+S");
        String file = game.read(game.config("daynight_countdown.properties"));
        for (String line : List.of("configFormat=2", "sound.volume=50", "adv.rounding=NEAREST", "extra.myplugin.key=hello")) {
            // Either line ending is accepted, since the file may be written with the platform's
            // separator.
            assertTrue(file.contains(line + "\n") || file.contains(line + "\r\n"), line + "\n" + file);
        }
    }

    @Test
    void badValuesFallBackToTheirDefaultsAndAreCounted(@TempDir Path folder) throws IOException {
        // The \s keeps the spaces after FALSE, which a text block would otherwise strip, so the
        // trimming of values is actually tested.
        write(folder, """
                notify.enabled=maybe
                sound.volume=loud
                adv.rounding=SIDEWAYS
                color.accentDay=#12
                minimap.size=999
                menu.animations= FALSE\s
                """);
        ConfigManager.init(folder);
        // Exactly four keys warn: the boolean, number, enum and colour that could not be read; the
        // two below do not.
        assertEquals(Set.of("notify.enabled", "sound.volume", "adv.rounding", "color.accentDay"),
                Set.copyOf(ConfigManager.warnings()));
        assertTrue(S.NOTIFY.on());
        assertEquals(70, S.SOUND_VOLUME.i());
        assertEquals(Opt.Rounding.UP, S.ROUNDING.e());
        assertEquals(0xFFC73A, S.C_ACCENT_DAY.rgb());
        // Out of range is clamped, and case and spaces are forgiven: neither is a warning.
        assertEquals(128, S.MM_SIZE.i());
        assertFalse(S.ANIMATIONS.on());
        // Reading bad values is not a read error, and loading does not mark the settings as
        // changed.
        assertNull(ConfigManager.lastError());
        assertFalse(Settings.isDirty());
    }

    @Test
    void anUnreadableFileIsRenamedAndTheDefaultsUsed(@TempDir Path folder) throws IOException {
        // The broken escape makes the whole file unreadable, so even the valid sound.volume=40 is
        // dropped and the default 70 applies.
        Path file = write(folder, "sound.volume=40\nbad=\\uZZZZ\n");
        ConfigManager.init(folder);
        assertEquals(70, S.SOUND_VOLUME.i());
        assertNotNull(ConfigManager.lastError());
        // The file is moved aside, not copied, and its old content is kept in the renamed file.
        assertFalse(Files.exists(file));
        try (Stream<Path> files = Files.list(folder)) {
            Path broken = files.filter(p -> p.getFileName().toString().startsWith("daynight_countdown.properties.broken-"))
                    .findFirst().orElseThrow();
            assertTrue(Files.readString(broken).contains("sound.volume=40"));
        }
        // save returns null on success and writes a new file from the current default values.
        assertNull(ConfigManager.save());
        assertTrue(Files.readString(file).contains("sound.volume=70"));
    }

    @Test
    void everyKindIsReadBackAsSaved(@TempDir Path folder) throws IOException {
        ConfigManager.init(folder);
        // One setting of each kind (boolean, number, enum and colour) plus a favourite, so every
        // kind goes through the round trip.
        S.NOTIFY.set(false);
        S.SOUND_VOLUME.set(35);
        S.ROUNDING.set(Opt.Rounding.DOWN);
        S.C_ACCENT_DAY.set(0xABCDEF);
        Settings.toggleFavorite(S.MM_SIZE);
        assertNull(ConfigManager.save());
        assertFalse(Settings.isDirty());

        // This moves the in-memory state away from what was saved, so the checks after init can
        // only pass if the values were read from the file.
        Settings.resetAll();
        Settings.toggleFavorite(S.MM_SIZE);
        ConfigManager.init(folder);
        assertFalse(S.NOTIFY.on());
        assertEquals(35, S.SOUND_VOLUME.i());
        assertEquals(Opt.Rounding.DOWN, S.ROUNDING.e());
        assertEquals(0xABCDEF, S.C_ACCENT_DAY.rgb());
        assertTrue(Settings.isFavorite(S.MM_SIZE));
        assertTrue(ConfigManager.warnings().isEmpty());
    }

    @Test
    void extrasAreKeptAndSavedWithoutTheUnsavedSettings(@TempDir Path folder) throws IOException {
        Path file = write(folder, "extra.a.b=1\nsound.volume=40\n");
        ConfigManager.init(folder);
        assertEquals("1", ConfigManager.extra("a.b", null));

        S.SOUND_VOLUME.set(55);
        ConfigManager.setExtra("c", "2");
        // saveExtrasOnly writes the extras but keeps the file's settings as loaded, so the unsaved
        // 55 stays out of the file and the settings stay dirty.
        assertNull(ConfigManager.saveExtrasOnly());
        String text = Files.readString(file);
        assertTrue(text.contains("extra.a.b=1") && text.contains("extra.c=2") && text.contains("sound.volume=40"), text);
        assertTrue(Settings.isDirty());

        // Setting an extra to null removes it, so the full save below leaves it out and writes 55.
        ConfigManager.setExtra("a.b", null);
        ConfigManager.save();
        text = Files.readString(file);
        assertTrue(!text.contains("extra.a.b") && text.contains("sound.volume=55"), text);
        write(folder, "sound.volume=40\n");
        // load rereads the current folder, and extras come only from the file just read.
        ConfigManager.load();
        assertNull(ConfigManager.extra("c", null), "a reload drops the extras of the earlier file");
    }

    @Test
    void oldFilesAreMigrated(@TempDir Path folder) throws IOException {
        // accentMode and accentColor are older keys; the single colour ends up on both the day and
        // the night accent.
        write(folder, """
                accentMode=2
                accentColor=#123456
                ui.selected=#5865f2\s
                ui.background=#222222
                """);
        ConfigManager.init(folder);
        assertEquals(0x123456, S.C_ACCENT_DAY.rgb());
        assertEquals(0x123456, S.C_ACCENT_NIGHT.rgb());
        // Only a colour still at the old default moves to the new one.
        assertEquals(S.UI_SELECTED.defaultValue, S.UI_SELECTED.get());
        assertEquals(0x222222, S.UI_BG.rgb());
        // Migration on load does not mark the settings as changed.
        assertFalse(Settings.isDirty());
    }
}
