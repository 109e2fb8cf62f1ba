/*
 * Drives the first-join tour, the tutorial page, the news page and the tutorial hint shown after
 * joining, through one shared Game runner and one temporary config folder. The tests run in order
 * because state carries over: the first one joins New World, which the later pages and keys need,
 * and each writes extras such as tutorial.done, tutorial.seen, tutorial.hinted and news.read to
 * daynight_countdown.properties, which props() reads back. Tests that depend on tutorial progress
 * set those extras through ConfigManager first.
 */
package com.welrino.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.Game;
import com.welrino.config.Category;
import com.welrino.config.ConfigManager;
import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.content.TutorialContent;
import com.welrino.logic.Notifications;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * News page, tutorial page with its new-steps hint, and the tour, driven through the host runner
 * (RAVEN look, 640x360 GUI pixels). The tour test needs the first world, so the tests run in order.
 * Tutorial card: Back (140, 212), Next (552, 212), the "try" button (139, 150), Show of step 1
 * (582, 259), the tour's Start (579, 80). News filter: ◀ (542, 95), ▶ (581, 95); MINECRAFT link (290, 98).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContentPagesTest {
    @TempDir
    static Path dir;
    static Game game;
    /**
     * Test 5 compares this whole list, in this order, with the saved tutorial.seen line. It has
     * ten names, one per tutorial page step, although the tour counts only nine.
     */
    static final String ALL_STEPS = "welcome,hud,minimap,menu,worldmap,settings,news,announcements,try,finish";

    @BeforeAll
    static void start() {
        game = new Game(dir);
    }

    private static String props() {
        return game.read(game.config("daynight_countdown.properties"));
    }

    /**
     * Finds the bundled step whose view equals the given id; orElseThrow fails the test if none
     * matches.
     */
    private static TutorialContent.Step step(String view) {
        return TutorialContent.bundled().steps().stream().filter(s -> s.view().equals(view)).findFirst().orElseThrow();
    }

    /**
     * The scroll skips the menu's open animation, so the rows can be read and clicked at once.
     */
    private static void open(String command) {
        game.run(command, "tick 1", "scroll 0 0 0", "tick 1");
    }

    private static void assertShows(String... parts) {
        for (String part : parts) assertTrue(game.text().contains(part), part + " in\n" + game.text());
    }

    @Test
    @Order(1)
    void tourOpensOnceOnTheFirstWorldAndSpotlightsHudAndMinimap() {
        // After 38 ticks no tour is shown, but 5 ticks later it is, so the tour opens between tick
        // 39 and tick 43 after joining.
        assertFalse(game.run("join New World", "tick 38").contains("TourScreen"));
        assertTrue(game.run("tick 5").contains("[screen] TourScreen"));
        TourScreen tour = (TourScreen) Minecraft.getInstance().gui.screen();
        assertShows("Welcome to Day/Night", "1 / 9");
        // LEFT on the first step stays on 1 / 9; only RIGHT moves on to 2 / 9.
        game.run("key LEFT", "key RIGHT", "tick 1");
        assertShows("The HUD", "2 / 9");
        assertNotNull(tour.target(step("hud")));
        game.run("key ENTER", "tick 1");
        assertShows("The minimap", "3 / 9");
        assertNotNull(tour.target(step("minimap")));
        game.run("key SPACE", "key LEFT", "tick 1");
        assertShows("3 / 9");
        // Escape closes the tour and marks the tutorial done, so 60 more ticks don't reopen it;
        // only /raven tour does.
        assertTrue(game.run("key ESCAPE").contains("[screen] none"));
        assertTrue(props().contains("extra.tutorial.done=true"), props());
        assertFalse(game.run("tick 60").contains("TourScreen"));
        assertTrue(game.run("/raven tour", "tick 1").contains("[screen] TourScreen"));
        game.run("key ESCAPE");
    }

    @Test
    @Order(2)
    void tutorialPageOpensOnTheFirstNewStepAndTheTryStepRecentresTheMap() {
        // With the first four steps seen, the page opens on step 5, the first unseen one.
        ConfigManager.setExtra(Tutorial.SEEN, "welcome,hud,minimap,menu");
        open("/raven tutorial");
        assertShows("Step 5 of 10", "The world map");
        game.run("click 552 212", "tick 1");
        assertShows("Step 6 of 10", "Settings");
        // Back returns to step 5, then step 1's Show button jumps to step 1. The eight Next clicks
        // that follow lead from step 1 to step 9, the try step.
        game.run("click 140 212", "click 582 259", "tick 1");
        assertShows("Step 1 of 10", "Showing");
        for (int i = 0; i < 8; i++) game.run("click 552 212");
        game.run("tp 100 50", "tick 1");
        assertShows("Step 9 of 10", "Press the button to centre");
        MainScreen screen = (MainScreen) Minecraft.getInstance().gui.screen();
        game.run("click 139 150", "tick 1");
        assertShows("Well done! The map is centred on you.");
        // The player was teleported to 100, 50, and the map is centred on that block's middle,
        // 100.5 and 50.5.
        assertEquals(100.5, screen.mapPanel().centerX());
        assertEquals(50.5, screen.mapPanel().centerZ());

        // Done is set false and saved, so reaching step 10 must write it true again.
        ConfigManager.setExtra(Tutorial.KEY, "false");
        ConfigManager.saveExtrasOnly();
        game.run("click 552 212", "tick 1");
        assertShows("Step 10 of 10", "All set");
        assertTrue(props().contains("extra.tutorial.done=true"), props());
        assertTrue(game.run("click 579 80", "tick 1").contains("[screen] TourScreen"));
        game.run("key ESCAPE");
    }

    @Test
    @Order(3)
    void newsPageMarksUnreadAsReadAndFiltersByType() {
        open("key J");
        assertTrue(MainScreen.hasBadge(Category.NEWS));
        game.run("click 48 52", "tick 1");
        // All six entries are unread on this first visit. Opening the page writes their six ids to
        // news.read and clears the News badge.
        assertShows("6 new", "\nNEW\n", "V1.2.0", "News and announcements in the menu");
        assertTrue(props().contains("extra.news.read=1.2.0-news,1.2.0-tutorial,1.2.0-profiles,1.1.0-map,"
                + "1.1.0-notifications,1.0.0-countdown"), props());
        assertFalse(MainScreen.hasBadge(Category.NEWS));

        // Two ▶ clicks go from All to Improvement. Three ◀ clicks from there pass All and wrap to
        // Info, and one ▶ click from Info wraps back to All.
        game.run("click 581 95", "click 581 95", "tick 1");
        String t = game.text();
        assertShows("Filter: Improvement");
        assertTrue(t.indexOf("V1.2.0") < t.indexOf("Profiles, design presets") && t.indexOf("Profiles, design presets")
                < t.indexOf("V1.1.0") && t.indexOf("V1.1.0") < t.indexOf("Notifications at sunset"), t);
        assertFalse(t.contains("V1.0.0") || t.contains("Minimap and world map"), t);
        game.run("click 542 95", "click 542 95", "click 542 95", "tick 1");
        assertShows("Filter: Info", "No entries for this filter.", "Fixes and polish", "Planned for V1.3.0");
        game.run("click 581 95", "tick 1");
        assertShows("Filter: All");

        // The entries read on this visit stay highlighted for the rest of the session.
        game.run("key ESCAPE");
        // The MINECRAFT look has its own filter link; the reset below gives the next test the
        // default look again.
        S.MENU_STYLE.set(Opt.MenuStyle.MINECRAFT);
        open("/raven news");
        game.run("click 290 98", "tick 1");
        assertShows("Filter: New feature");
        game.run("key ESCAPE");
        S.MENU_STYLE.reset();
    }

    @Test
    @Order(4)
    void newStepsHintNamesEachStepOnceFiveSecondsAfterJoining() {
        // With eight steps seen and try already hinted, the hint names only finish, shown as "All
        // set". It is absent at tick 95 and present by tick 105, and hinted grows to try,finish.
        ConfigManager.setExtra(Tutorial.SEEN, "welcome,hud,minimap,menu,worldmap,settings,news,announcements");
        ConfigManager.setExtra(Tutorial.HINTED, "try");
        game.run("leave", "join Second World", "tick 95");
        assertFalse(game.text().contains("New in the tutorial"));
        game.run("tick 10");
        assertShows("New in the tutorial", "All set");
        assertFalse(game.text().contains("Try it"), game.text());
        assertTrue(props().contains("extra.tutorial.hinted=try,finish"), props());

        Notifications.clear();
        // Both new steps are now hinted, so rejoining shows no hint even after 120 ticks.
        game.run("leave", "join Second World", "tick 120");
        assertFalse(game.text().contains("New in the tutorial"), game.text());
    }

    @Test
    @Order(5)
    void finishingTheTourMarksEveryStepDoneIncludingTheTryStep() {
        // Only welcome counts as seen, and eight RIGHT presses go from 1 / 9 to 9 / 9. Enter there
        // closes the tour and writes all ten steps, try included.
        ConfigManager.setExtra(Tutorial.KEY, "false");
        ConfigManager.setExtra(Tutorial.SEEN, "welcome");
        game.run("/raven tour", "tick 1");
        for (int i = 0; i < 8; i++) game.run("key RIGHT");
        game.run("tick 1");
        assertShows("9 / 9", "DONE");
        assertTrue(game.run("key ENTER").contains("[screen] none"));
        assertTrue(props().contains("extra.tutorial.done=true"), props());
        assertTrue(props().contains("extra.tutorial.seen=" + ALL_STEPS), props());
    }
}
