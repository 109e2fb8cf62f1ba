package com.welrino.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.Game;
import com.welrino.config.ConfigManager;
import com.welrino.config.Hex;
import com.welrino.config.Settings;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The colour picker, opened from the Design page's "Day accent" row in the RAVEN look. At
 * 640x360 GUI pixels the picker's palette tile #5555FF is at (362, 146), the saturation/value square
 * spans (398..497, 92..147), the hue bar x 502..511, the hex field is at (467, 178), Copy/Paste at
 * (455, 203/218), the favourites' first slot at (200, 189), the first recent colour at (176, 173),
 * Cancel at (436, 289) and Apply at (489, 289).
 */
class ColorPickerTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        game = Game.inWorld(dir, "extra.tutorial.done=true\n");
    }

    /** Opens the picker for the day accent colour. */
    private static String openPicker() {
        // With a screen already open (the main screen left on Design after Apply or Cancel), only
        // the row is clicked. From none, J opens the menu and sidebar item 6 (y 30 + 22·6 = 162)
        // is Design.
        if (Minecraft.getInstance().gui.screen() == null) {
            game.run("key J", "tick 1", "scroll 0 0 0", "tick 1", "click 48 162", "wait 220", "tick 1");
        }
        return game.run("click 573 219", "tick 1");
    }

    private static void has(String... shown) {
        String text = game.text();
        for (String s : shown) assertTrue(text.contains(s), s + "\n---\n" + text);
    }

    @Test
    void pickTypeCopyPasteFavouritesApplyAndCancel() {
        // Starting closed and from defaults makes openPicker navigate, and the accent shows its
        // default #FFC73A.
        Minecraft.getInstance().gui.setScreen(null);
        Settings.resetAll();
        assertTrue(openPicker().contains("[screen] ColorPickerScreen"));
        has("Choose colour · Day accent", "#FFC73A", "Recent –");

        // Palette, then the saturation/value square and the hue bar from there.
        game.run("click 362 146", "tick 1");
        has("Minecraft chat colours · #5555FF", "\n#5555FF\n");
        game.run("click 480 100", "tick 1");
        // The square keeps #5555FF's hue and changes only saturation and value.
        has("\n#2525DA\n");
        game.run("click 506 120", "tick 1");
        // The hue bar keeps saturation and value: the lowest and highest channels stay 0x25 and
        // 0xDA, and only the hue moves.
        has("\n#25D0DA\n");

        // The hex field: empty, too short, valid, too long, invalid character.
        game.run("click 467 178", "key END");
        // Seven presses clear "#25D0DA", the '#' included.
        for (int i = 0; i < 7; i++) game.run("key BACKSPACE");
        has("Enter a hex code.");
        game.run("type #12");
        has("Too short: use 3");
        // "#12" plus "3456" makes "#123456".
        game.run("type 3456");
        has("\n#123456\n", "Valid colour.");
        game.run("type 7");
        has("Too long: use 6");
        // Dropping "67" leaves six digits, so with the G added the length is right and only the
        // character is at fault.
        game.run("key BACKSPACE", "key BACKSPACE", "type G");
        has("Only 0–9 and A–F");

        // Copy and paste by buttons and by keys.
        game.run("click 362 146");
        assertTrue(game.run("click 455 203").contains("[clipboard] #5555FF"));
        game.run("clip #00ff00", "click 455 218", "tick 1");
        has("\n#00FF00\n", "Colour pasted.");
        game.run("clip nope", "click 455 218", "tick 1");
        has("Could not paste:");
        // A three-digit code doubles each digit: 0x123 becomes #112233.
        game.run("clip 0x123", "key ctrl+V", "tick 1");
        has("\n#112233\n");
        assertTrue(game.run("key ctrl+C").contains("[clipboard] #112233"));

        // A favourite: added with "+", named on hover, removed by a right click.
        game.run("click 200 189", "move 200 189");
        has("#112233 · right-click to remove");
        game.run("click 200 189 1", "move 200 189");
        has("Add current colour to favourites");
        // Re-adds #112233, moves to #5555FF, then picks the favourite to get #112233 back.
        game.run("click 200 189", "click 362 146", "click 200 189", "tick 1");
        has("\n#112233\n");

        // Apply keeps it and makes it the first recent colour.
        assertTrue(game.run("click 489 289").contains("[screen] MainScreen"));
        has("Day accent\n#112233");
        openPicker();
        // The first recent colour restores #112233 after the palette changed it.
        game.run("click 362 146", "click 176 173", "tick 1");
        has("\n#112233\n");
        // Cancel and Escape restore it.
        game.run("click 362 146", "click 436 289", "tick 1");
        has("Day accent\n#112233");
        openPicker();
        game.run("click 362 146", "key ESCAPE", "tick 1");
        has("Day accent\n#112233");

        // The saved file writes '#' escaped as "\#".
        game.run("key ctrl+S");
        String file = game.read(game.config("daynight_countdown.properties"));
        assertTrue(file.contains("color.accentDay=\\#112233") && file.contains("extra.colors.recent=\\#112233")
                && file.contains("extra.colors.favorites=\\#112233"), file);
        // Empties the lists this test filled, since the game is shared by the class.
        ConfigManager.setExtra("colors.recent", "");
        ConfigManager.setExtra("colors.favorites", "");
    }

    @Test
    void hexRules() {
        // Surrounding spaces and '#' are dropped and lower case is accepted; the three-digit form
        // doubles each digit, so F0A is FF00AA.
        assertEquals(new Hex.Result(0x12AB3C, Hex.Error.NONE), Hex.parse(" #12ab3C "));
        assertEquals(new Hex.Result(0xFF00AA, Hex.Error.NONE), Hex.parse("F0A"));
        assertEquals(new Hex.Result(0x123456, Hex.Error.NONE), Hex.parse("0x123456"));
        assertEquals(Hex.Error.EMPTY, Hex.parse(null).error());
        assertEquals(Hex.Error.EMPTY, Hex.parse(" # ").error());
        // A prefix with no digits counts as empty, not too short.
        assertEquals(Hex.Error.EMPTY, Hex.parse("0x").error());
        assertEquals(Hex.Error.TOO_SHORT, Hex.parse("#12").error());
        // Only 3 or 6 digits are accepted; 5 is too short.
        assertEquals(Hex.Error.TOO_SHORT, Hex.parse("12345").error());
        assertEquals(Hex.Error.TOO_LONG, Hex.parse("1234567").error());
        assertEquals(Hex.Error.TOO_LONG, Hex.parse("#FF123456").error(), "no alpha taken, no truncation");
        assertEquals(Hex.Error.INVALID_CHAR, Hex.parse("12G").error());
        // Six characters pass the length check, so the '-' is what fails.
        assertEquals(Hex.Error.INVALID_CHAR, Hex.parse("-12345").error());
        // The alpha byte is dropped: 0xFF0A0B0C gives #0A0B0C.
        assertEquals("#0A0B0C", Hex.format(0xFF0A0B0C));
    }
}
