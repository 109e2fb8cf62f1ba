package com.welrino.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.Game;
import com.welrino.config.Category;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main screen, its setting rows and the Home page, driven through the host runner at 640x360 in
 * GUI pixels. In the RAVEN look the sidebar item i sits at (48, 30 + 22 i); on the Alerts page the
 * Notifications switch is at y 96 and the Volume slider runs from x 470 (0 %) to 566 (100 %) at y 136;
 * the footer's Save is at (592, 329) and Discard at (539, 329).
 */
class MainScreenTest {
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
        // Each test starts closed and from default settings.
        Game.closeAndReset();
    }

    /** Opens the menu; the scroll skips the open animation. */
    private static void open() {
        game.run("key J", "tick 1", "scroll 0 0 0", "tick 1");
    }

    /** Turns pages; the wait lets the new page's 200 ms slide-in end before anything is clicked. */
    private static void pages(String key, int n) {
        for (int i = 0; i < n; i++) game.run("key " + key);
        game.run("wait 220", "tick 1");
    }

    /** Sets the look through the Style page's dropdown (from RAVEN), saves and closes. */
    private static void look(int item) {
        open();
        pages("PAGE_DOWN", 7);
        // The Style page is 7 pages from Home; dropdown item i sits at y 108 + 13 i, e.g. item 2,
        // MODERN, at 134.
        game.run("click 530 96", "click 500 " + (108 + 13 * item), "key ctrl+S", "key ESCAPE");
    }

    private static String file() {
        return game.read(game.config("daynight_countdown.properties"));
    }

    private static String screen() {
        return game.run("screen");
    }

    @Test
    void categoriesSearchAndKeys() {
        open();
        // One PageDown per category visits each page once; the last one wraps to Home.
        for (Category c : Category.values()) {
            assertTrue(game.text().contains(I18n.get("dnc.catdesc." + c.id())), c + "\n" + game.text());
            // Any text starting "dnc." is an untranslated key.
            assertFalse(game.text().contains("dnc."), "a raw translation key\n" + game.text());
            game.run("key PAGE_DOWN");
        }
        assertTrue(game.text().contains("OVERVIEW"), "PageDown from Help wraps to Home");
        // PageUp from Home wraps to the last page, Help.
        pages("PAGE_UP", 1);
        assertTrue(game.text().contains("HELP & RESET"), game.text());
        // Sidebar item 7 is at y 30 + 22·7 = 184.
        game.run("click 48 184", "tick 1");
        assertTrue(game.text().contains("MENU STYLE"), game.text());

        game.run("type vol", "tick 1");
        // Typing on the menu goes into the search; "vol" matches only Volume.
        assertTrue(game.text().contains("vol\n1 RESULTS") && game.text().contains("Volume"), game.text());
        // The first Escape clears the search before the new text is typed.
        game.run("key ESCAPE", "type zzqx", "tick 1");
        assertTrue(game.text().contains("zzqx\n0 RESULTS") && game.text().contains("No matching settings."), game.text());
        // Two Escapes: the first clears the search, the second closes the menu.
        game.run("key ESCAPE", "key ESCAPE");
        assertTrue(screen().contains("screen: none"));

        // Keyboard: Down focuses the first switch of Home, Space and Enter toggle it; Shift+Tab
        // goes to the sidebar, whose Down opens the next page.
        open();
        game.run("key DOWN", "key SPACE", "tick 1");
        assertTrue(game.text().contains("Day/night countdown\nOFF"), game.text());
        game.run("key ENTER", "tick 1");
        assertTrue(game.text().contains("Day/night countdown\nON"), game.text());
        game.run("key ctrl+S", "key shift+TAB", "key DOWN", "tick 1");
        assertTrue(game.text().contains("NEWS  V"), game.text());
        // J closes the menu, but is typed while the search has the focus.
        game.run("key TAB", "type aj", "key J", "tick 1");
        // The search still shows "aj", so the J key left the menu open.
        assertTrue(game.text().contains("aj\n"), game.text());
        // Escape clears the search and Tab moves the focus off it, so J closes again.
        game.run("key ESCAPE", "key TAB", "key J");
        assertTrue(screen().contains("screen: none"));
    }

    @Test
    void rowsSaveDiscardAndTheUnsavedChangesDialog() {
        open();
        pages("PAGE_DOWN", 5);
        // The slider's x 518 is (518 − 470) / (566 − 470) = 50 %.
        game.run("click 560 96", "click 518 136", "tick 1");
        assertTrue(game.text().contains("Notifications\nOFF") && game.text().contains("Volume\n50%"), game.text());
        game.run("click 592 329");
        assertTrue(file().contains("notify.enabled=false") && file().contains("sound.volume=50"), file());

        // Notifications are turned back on, and Discard returns them to the saved OFF.
        game.run("click 560 96", "click 539 329", "tick 1");
        assertTrue(game.text().contains("Notifications\nOFF"), "Discard goes back to the saved state");

        game.run("click 560 96", "key ESCAPE", "tick 1");
        assertTrue(game.text().contains("Unsaved changes\nSave your changes before closing?"), game.text());
        // (300, 199) is the dialog's Back.
        game.run("click 300 199", "tick 1");
        assertTrue(screen().contains("MainScreen"), "Back keeps the menu open");
        // Escape brings the dialog back, since the change is still unsaved.
        game.run("key ESCAPE", "key ENTER");
        assertTrue(screen().contains("screen: none"));
        assertTrue(file().contains("notify.enabled=true"), "Enter saves in the dialog");
    }

    @Test
    void homeShowsTheDayCycleTilesSwitchesAndAreas() {
        look(2); // MODERN
        open();
        String home = game.text();
        for (String shown : new String[]{"Day: ", "Sunset in ", "Total", "Session", "Game time", "QUICK SWITCHES",
                "Day/Night timer\nON", "Animations\nON", "ALL AREAS"}) {
            assertTrue(home.contains(shown), shown + "\n" + home);
        }
        game.run("move 40 307", "tick 1");
        assertTrue(game.text().contains("Design: Dark"), "the footer's design dot gives its hint\n" + game.text());
        // Game time 13500 falls in the night.
        game.run("time 13500", "tick 2");
        assertTrue(game.text().contains("Night: ") && game.text().contains("Sunrise in "), game.text());
        game.run("click 200 222", "tick 1");
        assertTrue(game.text().contains("Day/Night timer\nOFF"), game.text());

        // The Map card of the area grid.
        game.run("scroll 400 250 -5", "tick 10", "click 370 250", "tick 1");
        assertTrue(game.text().contains("Game › Minimap, world map and map keys"), game.text());
    }

    @Test
    void everyCategoryShowsItsTitleAndNoRawKeysInTheOtherLooks() {
        for (int look = 1; look < 3; look++) {
            // Resets first, so look() opens the dropdown from RAVEN and its items sit where it
            // expects.
            closeAndReset();
            look(look);
            open();
            for (Category c : Category.values()) {
                String text = game.text().toLowerCase();
                // The MINECRAFT look's Home page does not show its label.
                if (!(look == 1 && c == Category.HOME)) {
                    assertTrue(text.contains(I18n.get(c.labelKey()).toLowerCase()), look + " " + c + "\n" + text);
                }
                assertFalse(text.contains("dnc."), "a raw translation key\n" + text);
                game.run("key PAGE_DOWN");
            }
        }
    }

    @Test
    void minecraftFooterButtonsAreGoneAfterSwitchingToRaven() {
        look(1); // MINECRAFT
        open();
        pages("PAGE_DOWN", 7);
        // Right click on "Menu style: Minecraft" goes back one look, to RAVEN.
        game.run("click 290 101 1", "scroll 0 0 0", "tick 2");
        assertTrue(game.text().contains("Menu style\nRaven"), game.text());
        // Where the Minecraft look had "Reset page" and "Done".
        game.run("click 290 300", "tick 1", "click 450 300", "tick 1");
        assertTrue(screen().contains("MainScreen"));
        assertTrue(game.text().contains("MENU STYLE"), game.text());
        assertFalse(game.text().contains("Reset this page?"), game.text());
        // The look was changed but not saved, so the file still holds MINECRAFT.
        assertTrue(file().contains("menu.style=MINECRAFT"), "nothing saved");
    }

    @Test
    void rowControls() {
        open();
        pages("PAGE_DOWN", 5);
        // Drag and arrows on the slider, which stops at its maximum; the reset icon left of it.
        game.run("drag 480 136 518 136", "tick 1");
        assertTrue(game.text().contains("Volume\n50%"), game.text());
        // The arrows step 5 %: two presses take 50 % to 60 %.
        game.run("key RIGHT", "key RIGHT", "tick 1");
        assertTrue(game.text().contains("Volume\n60%"), game.text());
        // A drag past the track's end stops at 100 %, and RIGHT cannot go past it.
        game.run("drag 518 136 620 136", "key RIGHT", "tick 1");
        assertTrue(game.text().contains("Volume\n100%"), game.text());
        game.run("click 459 136", "tick 1");
        // The reset icon at x 459 restores the default, 70 %.
        assertTrue(game.text().contains("Volume\n70%"), game.text());

        // The star pins a setting to Home's favourites.
        game.run("click 97 96", "key ctrl+S");
        assertTrue(file().contains("ui.favorites=notify.enabled"), file());
        // Home is sidebar item 0, at y 30.
        game.run("click 48 30", "wait 220", "scroll 400 250 -4", "tick 10");
        String home = game.text();
        assertTrue(home.indexOf("Notifications", home.indexOf("FAVOURITES")) > 0, home);
        pages("PAGE_DOWN", 5);
        // Unpins the setting again.
        game.run("click 97 96");
        // A colour row opens the colour picker, and Escape comes back.
        pages("PAGE_DOWN", 1);
        assertTrue(game.run("click 530 219").contains("[screen] ColorPickerScreen"));
        assertTrue(game.run("key ESCAPE").contains("[screen] MainScreen"));
        // Closes the menu so open()'s J opens it rather than closing it.
        Minecraft.getInstance().gui.setScreen(null);

        // A dropdown: a click on an item sets it, arrows change it at once, Enter closes, Escape
        // closes only the dropdown.
        open();
        // Two PageUps from Home reach the Advanced page.
        pages("PAGE_UP", 2);
        game.run("click 530 116", "tick 1");
        assertTrue(game.text().contains("  Down\n  Nearest\n✔ Up"), game.text());
        // y 141 is the second item, Nearest; Down then moves to Up.
        game.run("click 500 141", "click 530 116", "key DOWN", "key ENTER", "tick 1");
        assertTrue(game.text().contains("Rounding\nUp"), game.text());
        game.run("click 530 116", "key ESCAPE", "tick 1");
        assertTrue(screen().contains("MainScreen") && !game.text().contains("✔"), game.text());
    }

    @Test
    void autoSaveModeAndCtrlS() {
        open();
        pages("PAGE_UP", 2);
        // Saving: Ask first -> Automatically, then a change is saved on closing without a dialog.
        game.run("click 530 169", "click 500 195", "click 560 96", "key ESCAPE");
        assertTrue(screen().contains("screen: none"));
        assertTrue(file().contains("adv.saveMode=AUTO") && file().contains("adv.clock24h=false"), file());

        open();
        pages("PAGE_UP", 2);
        // Turns the 24 h clock back on; Ctrl+S writes the file at once and shows the toast.
        game.run("click 560 96", "key ctrl+S", "tick 1");
        assertTrue(file().contains("adv.clock24h=true"), file());
        assertTrue(game.text().contains("Saved\nYour settings were saved."), game.text());
    }

    @Test
    void theOpenAnimationEndsWithTheRowsShown() {
        // Without the scroll the animation still hides the rows one tick in.
        game.run("key J", "tick 1");
        assertFalse(game.text().contains("Day/night countdown"), game.text());
        game.run("wait 2000", "tick 2");
        assertTrue(game.text().contains("Day/night countdown\nON"), game.text());
    }
}
