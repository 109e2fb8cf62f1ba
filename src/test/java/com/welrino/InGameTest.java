package com.welrino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.config.ConfigManager;
import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.logic.Notifications;
import com.welrino.logic.Playtime;
import com.welrino.logic.Stats;
import com.welrino.logic.TimeFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HUD lines, playtime, phase events, notifications, keys, commands and shutdown in a world of
 * the host runner. The menu opens without its intro animation.
 */
class InGameTest {
    /**
     * Static so all tests share one directory, matching the single Game per class.
     */
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        Game.settings(dir, "menu.animations=false\n");
        // 90061000 ms is 90061 s, or 1d 1h 01m 01s. The space in "New World" is escaped as the
        // properties format requires.
        Files.writeString(dir.resolve("config/daynight_countdown_playtime.properties"), "world.New\\ World=90061000\n");
        game = new Game(dir);
        game.run("join New World", "tick 45", "key ESCAPE");
    }

    @BeforeEach
    void reset() {
        Minecraft.getInstance().gui.setScreen(null);
        ConfigManager.load();
        Notifications.clear();
        game.run("clock on", "tick 1");
    }

    String settings() {
        return game.read(game.config("daynight_countdown.properties"));
    }

    /** Pixels of a new frame in a GUI rectangle of the colour rgb, or (rgb < 0) that differ from before. */
    int pixels(BufferedImage before, int rgb, int x1, int y1, int x2, int y2) throws IOException {
        BufferedImage img = shot();
        int n = 0;
        for (int y = y1 * 2; y < y2 * 2; y++)
            for (int x = x1 * 2; x < x2 * 2; x++)
                if (rgb >= 0 ? (img.getRGB(x, y) & 0xFFFFFF) == rgb : img.getRGB(x, y) != before.getRGB(x, y)) n++;
        return n;
    }

    BufferedImage shot() throws IOException {
        Path png = dir.resolve("shot.png");
        game.run("shot " + png);
        return ImageIO.read(png.toFile());
    }

    @Test
    void countdownLineInEachStyleWarnsPausesAndHidesUnderTheMenu() throws IOException {
        game.run("time 11900", "tick 5");
        assertTrue(game.text().contains("Day: 0:32 left"), game.text());
        S.COUNTDOWN_STYLE.set(Opt.CountdownStyle.EVENT);
        game.run("tick 1");
        assertTrue(game.text().contains("Sunset in 0:32"), game.text());
        // Without seconds, 32 s left shows as "1 min".
        S.COUNTDOWN_SECONDS.set(false);
        game.run("tick 1");
        assertTrue(game.text().contains("Sunset in 1 min"), game.text());
        S.COUNTDOWN_STYLE.set(Opt.CountdownStyle.TIME_ONLY);
        game.run("tick 1");
        // In TIME_ONLY style the line is the time alone, so the whole line is matched.
        assertTrue(game.text().lines().anyMatch("1 min"::equals), game.text());

        // The flash is off so the warning colour stays on screen and the pixel count does not
        // depend on when the shot is taken.
        S.WARN_FLASH.set(false);
        int warn = S.C_WARNING.rgb();
        assertEquals(0, pixels(null, warn, 0, 280, 640, 360));
        game.run("time 12000", "tick 2");
        assertTrue(pixels(null, warn, 0, 280, 640, 360) > 20, "warning colour inside WARN_SECONDS");
        game.run("clock off", "tick 45");
        assertTrue(game.text().contains("1 min (paused)"), game.text());
        assertEquals(0, pixels(null, warn, 0, 280, 640, 360), "no warning while the clock stands");

        // J opens the menu, which hides the countdown line.
        game.run("key J", "tick 1");
        assertFalse(game.text().contains("1 min"), game.text());
    }

    @Test
    void dayAndNightStartAtTheConfiguredTicks() {
        // At 20 ticks a second, night from 12541 to 23459 is 10918 ticks, or 545.9 s, shown
        // rounded up as 9:06. From 23459 to 36541 is 13082 ticks, or 654.1 s, shown as 10:55.
        game.run("time 12541", "tick 1");
        assertTrue(game.text().contains("Night: 9:06 left"), game.text());
        game.run("time 23459", "tick 1");
        assertTrue(game.text().contains("Day: 10:55 left"), game.text());
    }

    @Test
    void timeFormatRoundsAndClamps() {
        TimeFormat.Tr tr = TimeFormat.simple(Map.of("dnc.time.minutes", "%d min", "dnc.time.under_minute", "< 1 min"));
        // Rounding up, 61 s gives 2 min while exactly 60 s gives 1 min. With NEAREST, 90 s gives 2
        // and 29 s gives 0, which shows as the under-a-minute text; negative input clamps to zero.
        assertEquals("2 min", TimeFormat.countdown(61, false, Opt.Rounding.UP, tr));
        assertEquals("1 min", TimeFormat.countdown(60, false, Opt.Rounding.UP, tr));
        assertEquals("2 min", TimeFormat.countdown(90, false, Opt.Rounding.NEAREST, tr));
        assertEquals("< 1 min", TimeFormat.countdown(29, false, Opt.Rounding.NEAREST, tr));
        assertEquals("0 min", TimeFormat.countdown(-5, false, Opt.Rounding.DOWN, tr));
        assertEquals("0:00", TimeFormat.countdown(-5, true, Opt.Rounding.UP, tr));
        // 90061 = 86400 + 3600 + 60 + 1.
        assertEquals("1d 1h 01m 01s", TimeFormat.stopwatch(90061, Opt.StopwatchFormat.WORDS, tr));
        // CLOCK does not wrap at a day, so hours go past 24.
        assertEquals("25:01:01", TimeFormat.stopwatch(90061, Opt.StopwatchFormat.CLOCK, tr));
        assertEquals(1, CountdownCalculator.remainingSeconds(1, 0));
        // 14000 is 24000 - 23000 + 13000: the count wraps over the end of a 24000-tick day.
        assertEquals(14000, CountdownCalculator.ticksUntilSwitch(23000, 13000, 23000));
    }

    @Test
    void playtimeLineShowsWorldTotalOrSessionInTheChosenFormat() {
        S.PH_LABEL.set(true);
        S.PH_FORMAT.set(Opt.StopwatchFormat.CLOCK);
        game.run("tick 1");
        // The world total starts at 90061 s from the file; the regex allows the seconds that pass
        // during the test.
        assertTrue(game.text().matches("(?s).*Playtime 25:0\\d:\\d\\d.*"), game.text());
        S.PH_FORMAT.set(Opt.StopwatchFormat.DAYS);
        game.run("tick 1");
        assertTrue(game.text().matches("(?s).*Playtime 1d 01:0\\d:\\d\\d.*"), game.text());
        S.PH_SOURCE.set(Opt.PlaytimeSource.SESSION);
        game.run("tick 1");
        assertTrue(game.text().matches("(?s).*Playtime 00:0\\d:\\d\\d.*"), game.text());
    }

    @Test
    void playtimeIsKeptPerWorldAndServerAndAdoptsTheServersHigherValue() throws Exception {
        Path file = game.config("daynight_countdown_playtime.properties");
        Files.deleteIfExists(file);
        // 72000 ticks at 20 a second is one hour, the "1h 00m" expected next.
        String out = game.run("server play.example.org 72000", "tick 45");
        assertTrue(out.contains("[packet] REQUEST_STATS"), out);
        assertTrue(game.text().contains("1h 00m 0"), game.text());
        assertTrue(game.read(file).contains("world.New\\ World=9006"), "saved on leaving");

        // Setting the private save counter to 29990 lets the next 20 ms wait pass the 30000 ms
        // save point without waiting 30 s.
        Field sinceSave = Playtime.class.getDeclaredField("sinceSave");
        sinceSave.setAccessible(true);
        sinceSave.setLong(null, 29_990);
        game.run("wait 20", "tick 1");
        assertTrue(game.read(file).contains("server.play.example.org=36"), "saved every 30 s");

        // The server's 10 is below the hour already held, so the shown value must stay.
        game.run("server play.example.org 10", "tick 45");
        assertTrue(game.text().contains("1h 00m 0"), "a lower server value is not taken: " + game.text());
        game.run("join New World", "tick 2");
        assertTrue(game.text().contains("1d 1h 0"), game.text());
    }

    @Test
    void playtimeStandsWhileTheGameIsPaused() {
        S.PH_SOURCE.set(Opt.PlaytimeSource.SESSION);
        game.run("tick 1");
        long before = Playtime.sessionSeconds();
        Minecraft.getInstance().setPaused(true);
        // Each wait is longer than a second, so a clock that kept running would move
        // sessionSeconds.
        game.run("wait 1100", "tick 1", "wait 1100", "tick 1");
        Minecraft.getInstance().setPaused(false);
        assertEquals(before, Playtime.sessionSeconds());
        game.run("wait 1100", "tick 1");
        assertTrue(Playtime.sessionSeconds() > before);
    }

    @Test
    void sunsetAndSunriseRaiseNoticesSoundsAndStats() {
        int sunsets = Stats.sunsets, sunrises = Stats.sunrises;
        // 20 ticks from 12530 pass the night start at 12541; in the second run, 20 ticks from
        // 23450 pass the day start at 23459.
        String out = game.run("wait 300", "time 12530", "tick 20");
        assertTrue(out.contains("[sound] minecraft:block.bell.use"), out);
        assertTrue(game.text().contains("Night has begun"), game.text());
        out = game.run("wait 300", "time 23450", "tick 20");
        assertTrue(out.contains("[sound] minecraft:block.note_block.chime"), out);
        assertTrue(game.text().contains("Day has begun"), game.text());
        assertEquals(sunsets + 1, Stats.sunsets);
        assertEquals(sunrises + 1, Stats.sunrises);
    }

    @Test
    void warningFiresOncePerPhase() {
        S.NOTIFY_SOON.set(true);
        String out = game.run("wait 300", "time 11930", "tick 15");
        assertTrue(out.contains("[sound] minecraft:block.note_block.pling"), out);
        assertTrue(game.text().contains("Sunset soon"), game.text());
        Notifications.clear();
        // Repeating the same moment within the same phase must not warn again.
        out = game.run("wait 300", "time 11930", "tick 15");
        assertFalse(out.contains("[sound]"), out);
        assertFalse(game.text().contains("Sunset soon"), game.text());
        // Passing into night starts a new phase, so the next warning, for sunrise, fires.
        out = game.run("time 12530", "tick 20", "wait 300", "time 22850", "tick 15");
        assertTrue(game.text().contains("Sunrise soon"), game.text());
    }

    @Test
    void notificationStackIsCappedAndSmallNotesShowTheirWholeText() {
        S.NOTIFY_MAX.set(2);
        S.NOTIFY_STYLE.set(Opt.NotifyStyle.SMALL);
        // Three notes against a cap of two leave two on screen.
        game.run("key K", "tick 1", "key K", "tick 1", "key K", "tick 1");
        assertEquals(2, game.text().lines().filter(l -> l.startsWith("Minimap – ")).count(), game.text());
        assertTrue(game.text().contains("Minimap – Minimap shown."), game.text());
    }

    @Test
    void notificationsSitAtTheChosenPosition() throws IOException {
        // Area a is where position a should draw. More than 2000 changed pixels counts as a note
        // being there.
        int[][] areas = {{560, 10, 630, 30}, {10, 320, 100, 340}, {280, 125, 360, 145}};
        Opt.NotifyPosition[] positions = {Opt.NotifyPosition.TOP_RIGHT, Opt.NotifyPosition.BOTTOM_LEFT, Opt.NotifyPosition.CENTER};
        BufferedImage empty = shot();
        for (int p = 0; p < positions.length; p++) {
            S.NOTIFY_POSITION.set(positions[p]);
            Notifications.clear();
            Notifications.system(Notifications.Kind.INFO, "Position test", "Where am I?");
            for (int a = 0; a < areas.length; a++) {
                int[] r = areas[a];
                int changed = pixels(empty, -1, r[0], r[1], r[2], r[3]);
                assertEquals(a == p, changed > 2000, positions[p] + " area " + a + ": " + changed);
            }
        }
    }

    @Test
    void menuKeyOpensTheMenuOrTellsItIsSwitchedOff() {
        assertTrue(game.run("key J", "tick 1").contains("[screen] MainScreen"));
        game.run("key ESCAPE");
        S.MENU_KEY.set(false);
        assertFalse(game.run("key J", "tick 1").contains("[screen]"));
        assertTrue(game.text().contains("Menu key disabled"), game.text());
    }

    @Test
    void minimapKeyTogglesNotifiesAndSavesUnlessOtherChangesAreUnsaved() {
        game.run("key K", "tick 1");
        assertTrue(game.text().contains("Minimap hidden."), game.text());
        assertTrue(settings().contains("minimap.enabled=false"));
        game.run("key K", "tick 1");
        assertTrue(game.text().contains("Minimap shown."), game.text());
        assertTrue(settings().contains("minimap.enabled=true"));
        S.SOUNDS.set(false);
        game.run("key K", "tick 1");
        // SOUNDS was set without saving, so the toggle leaves the file untouched; it keeps
        // minimap.enabled=true and sound.enabled=true.
        assertTrue(settings().contains("minimap.enabled=true"), "unsaved changes keep the file as it is");
        assertTrue(settings().contains("sound.enabled=true"));
    }

    @Test
    void commandsOpenTheirPages() {
        String[][] cases = {{"/raven", "OVERVIEW"}, {"/daynight menu", "OVERVIEW"}, {"/raven map", "MAP & MINIMAP"},
                {"/daynight news", "NEWS"}, {"/raven announcements", "ANNOUNCEMENTS"}, {"/daynight tutorial", "TUTORIAL"}};
        for (String[] c : cases) {
            game.run(c[0], "tick 1");
            assertTrue(game.text().contains(c[1] + "  V"), c[0] + ": " + game.text());
            game.run("key ESCAPE");
        }
        assertTrue(game.run("/daynight tour", "tick 1").contains("[screen] TourScreen"));
    }

    @Test
    void menuCommandNeedsTheCommandOptionOrTheMenuKeyOff() {
        S.COMMAND.set(false);
        // With the command option and the menu key both on, neither form of the command opens a
        // screen.
        assertFalse(game.run("/raven", "tick 1", "/raven menu", "tick 1").contains("[screen]"));
        S.MENU_KEY.set(false);
        assertTrue(game.run("/raven", "tick 1").contains("[screen] MainScreen"));
    }

    @Test
    void quitSavesPlaytimeAndMapButSettingsOnlyWhenNotDirty() throws IOException {
        Path settings = game.config("daynight_countdown.properties");
        Path region = game.config("daynight_countdown/maps/world.New_World/minecraft_overworld/r.9.9.dnm");
        Path playtime = game.config("daynight_countdown_playtime.properties");
        // With 512-block regions, x and z of 5000 fall in region 9 (5000 / 512 = 9.8), the r.9.9
        // file checked below.
        game.run("tp 5000 5000", "tick 20");
        // The files are deleted first so that only writes made by quit can bring them back.
        Files.delete(playtime);
        S.SOUNDS.set(false);
        Files.delete(settings);
        game.run("quit");
        assertFalse(Files.exists(settings), "dirty settings are not saved");
        assertTrue(Files.exists(region), "map store closed and saved");
        assertTrue(game.read(playtime).contains("world.New\\ World=9006"));
        S.SOUNDS.set(true);
        // Saving clears the dirty state, so the second quit writes the settings file.
        ConfigManager.save();
        Files.delete(settings);
        game.run("quit");
        assertTrue(Files.exists(settings));
        // Moves back to the origin so the shared game leaves this test where the others expect it.
        game.run("tp 0 0", "tick 1");
    }
}
