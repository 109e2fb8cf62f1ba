/*
 * Starts the game once with a settings file holding two invalid values and an options file that
 * puts the drop key on J, joins a world, and keeps the run output, screen text and notify limit in
 * static fields for both tests. The first test checks the warning and key-conflict notices, their
 * sound, and that the conflict is not shown again on a second world. The second points the
 * settings at a fresh folder whose file cannot be parsed.
 */
package com.welrino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.config.ConfigManager;
import com.welrino.config.S;
import com.welrino.logic.Notifications;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The join notices on the first world, after a start with a prepared config and options file. */
class JoinNoticeTest {
    @TempDir
    static Path dir;
    static Game game;
    static String joinOut;
    static String joinText;
    static int notifyMax;

    @BeforeAll
    static void start() throws IOException {
        // countdown.style=SIDEWAYS and sound.volume=loud are the two invalid values counted in the
        // notice, while notify.max=4 is valid and must survive.
        Game.settings(dir,
                "notify.max=4\ncountdown.style=SIDEWAYS\nsound.volume=loud\n");
        Files.writeString(dir.resolve("options.txt"), "key_key.drop:key.keyboard.j\n");
        game = new Game(dir);
        joinOut = game.run("join New World", "tick 2");
        joinText = game.text();
        // Read here, before either test runs, because the second test re-inits the settings from
        // another folder and S.NOTIFY_MAX then reads 3.
        notifyMax = S.NOTIFY_MAX.i();
    }

    @Test
    void invalidValuesAndAKeyConflictAreReportedOnceOnTheFirstWorld() {
        assertTrue(joinText.contains("Settings loaded with warnings\n2 invalid value(s) were reset to default."), joinText);
        assertTrue(joinText.contains("Key conflict\nJ is also used by: Drop Selected Item"), joinText);
        assertTrue(joinOut.contains("[sound] minecraft:block.note_block.pling"), "warnings play a sound: " + joinOut);
        assertEquals(4, notifyMax, "the valid values are kept");
        // Emptying the notices first means the check on the second world sees only what that join
        // raised.
        Notifications.clear();
        game.run("leave", "tick 5", "join Other", "tick 2");
        assertFalse(game.text().contains("Key conflict"), game.text());
    }

    @Test
    void aFileThatCannotBeReadIsSetAsideAndDefaultsAreUsed() throws IOException {
        Path other = dir.resolve("broken");
        Files.createDirectories(other);
        // The incomplete unicode escape makes the whole file unreadable, so the valid notify.max=5
        // is not applied either.
        Files.writeString(other.resolve("daynight_countdown.properties"), "notify.max=5\nbad=\\u12\n");
        ConfigManager.init(other);
        assertNotNull(ConfigManager.lastError());
        assertEquals(3, S.NOTIFY_MAX.i());
        // The unreadable file is kept under a ".broken-" name rather than deleted.
        try (Stream<Path> files = Files.list(other)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("daynight_countdown.properties.broken-")));
        }
    }
}
