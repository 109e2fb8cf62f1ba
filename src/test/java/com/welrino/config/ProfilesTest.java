/*
 * Drives the Profiles page of the settings menu through the game runner in one long test, and
 * calls Profiles directly in the others. The game starts once, and data is the mod's folder
 * holding profiles, exports and import. Before each test these three folders are emptied, so every
 * test starts with no profiles. The page test uses click(), which turns a button name into screen
 * coordinates adjusted by shift, and name(), which fills the name box. The direct tests cover name
 * cutting and numbering, import refusals, folder import and rename errors.
 */
package com.welrino.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.welrino.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfilesTest {
    @TempDir
    static Path dir;
    static Game game;
    static Path data;

    @BeforeAll
    static void start() {
        // No world is joined here; the direct Profiles calls work without one, and the page test
        // joins its own.
        game = new Game(dir);
        data = game.config("daynight_countdown");
    }

    @BeforeEach
    void clearFolders() throws IOException {
        for (String sub : List.of("profiles", "exports", "import")) {
            Path d = data.resolve(sub);
            Files.createDirectories(d);
            try (Stream<Path> files = Files.list(d)) {
                // Files.delete fails on a non-empty directory, so these folders must hold only
                // files.
                for (Path f : files.toList()) Files.delete(f);
            }
        }
    }

    /** Clicks a button, clears the name box and types a name, then Enter. */
    static void name(String click, int clear, String typed) {
        // Sends clear backspaces, types only when the name is non-empty, then Enter; an empty name
        // submits whatever is left in the box.
        List<String> lines = new ArrayList<>(List.of(click, "tick 1"));
        lines.addAll(Collections.nCopies(clear, "key BACKSPACE"));
        if (!typed.isEmpty()) lines.add("type " + typed);
        lines.addAll(List.of("key ENTER", "tick 1"));
        game.run(lines.toArray(String[]::new));
    }

    static Path profile(String file) {
        return data.resolve("profiles").resolve(file);
    }

    static void edit(Path file, String key, String value) throws IOException {
        // Replaces the whole line of that key through a multiline regex and leaves the file
        // unchanged when the key is missing; the dot in "minimap.size" matches any character,
        // which still matches the key itself.
        Files.writeString(file, game.read(file).replaceAll("(?m)^" + key + "=.*$", key + "=" + value));
    }

    static long count(String sub) throws IOException {
        try (Stream<Path> files = Files.list(data.resolve(sub))) {
            return files.count();
        }
    }

    /** GUI pixels the page sits lower when the folder line above the buttons wraps. */
    static int shift;

    /** A click on the Profiles page: Create, the import row and the first profile's row. */
    static String click(String button) {
        // The index of the name picks its coordinate pair, so the two lists must stay in the same
        // order; a name not in the list gives -1 and an ArrayIndexOutOfBoundsException.
        int i = List.of("create", "clipboard", "folder", "open", "load", "overwrite", "rename", "duplicate", "export",
                "reset", "delete").indexOf(button);
        int[][] at = {{576, 113}, {390, 139}, {480, 139}, {561, 139}, {114, 183}, {168, 183}, {228, 183},
                {288, 183}, {348, 183}, {396, 183}, {444, 183}};
        // For example, click("load") gives index 4 and "click 114 183", or "click 114 192" when
        // the page sits 9 pixels lower.
        return "click " + at[i][0] + " " + (at[i][1] + shift);
    }

    @Test
    void profilesPageCreatesLoadsRenamesCopiesExportsImportsResetsAndDeletes() throws IOException {
        // Join, open the menu before the tour, skip its opening with a click, go to Profiles.
        game.run("join New World", "tick 1", "key J", "tick 1", "click 1 1", "click 48 205", "tick 1");
        assertTrue(game.text().contains("No profiles saved yet."), game.text());
        // If the full folder path is on screen on one line, the buttons sit at their normal
        // places; otherwise everything moves down 9 pixels.
        shift = game.text().contains("Profiles are stored in: " + data.resolve("profiles")) ? 0 : 9;

        name(click("create"), 9, "");
        assertTrue(game.text().contains("Please enter a name."), game.text());
        // A successful create saves the current settings and makes the new profile the active one,
        // marked with the star.
        name(click("create"), 9, "Alpha");
        assertTrue(game.text().contains("★ Alpha  (active)"), game.text());
        name(click("create"), 9, "Alpha");
        assertTrue(game.text().contains("Overwrite profile?"), game.text());
        // Enter confirms the overwrite of the existing Alpha.
        game.run("key ENTER", "tick 1");

        edit(profile("Alpha.properties"), "minimap.size", "120");
        // One valid and one invalid value are edited into the saved file, so the load reports
        // exactly one invalid value.
        edit(profile("Alpha.properties"), "menu.opacity", "xyz");
        game.run(click("load"), "tick 1");
        assertTrue(game.text().contains("\"Alpha\" is now active. 1 invalid value(s)"), game.text());
        game.run("click 592 329", "tick 1");
        // After the click at 592 329, the loaded 120 is found in the main config file.
        assertTrue(game.read(game.config("daynight_countdown.properties")).contains("minimap.size=120"));

        // Five backspaces remove the five letters of "Alpha", which the rename box starts with.
        name(click("rename"), 5, "Beta");
        assertFalse(Files.exists(profile("Alpha.properties")));
        assertTrue(game.text().contains("★ Beta  (active)"), game.text());
        game.run(click("duplicate"), "tick 1");
        assertTrue(game.text().contains("Beta (2)"), game.text());

        String out = game.run(click("export"), "tick 1");
        // Export puts text starting with "#" on the clipboard and writes a copy to exports that
        // equals the profile file.
        assertTrue(out.contains("[clipboard] #") && out.contains("profile.name=Beta"), out);
        assertEquals(game.read(profile("Beta.properties")), game.read(data.resolve("exports/Beta.properties")));
        game.run(click("clipboard"), "tick 1");
        // Importing the clipboard while Beta exists gives "Beta 2", stored as Beta_2.properties.
        assertTrue(game.text().contains("\"Beta 2\""), game.text());
        assertTrue(game.read(profile("Beta_2.properties")).contains("profile.name=Beta 2"));

        Path drop = data.resolve("import/shared.properties");
        // The dnc.profile line is the marker that folder import requires; the file is then renamed
        // with ".imported".
        Files.writeString(drop, "dnc.profile=1\nprofile.name=Folder\nminimap.size=96\n");
        game.run(click("folder"), "tick 1");
        assertTrue(game.text().contains("1 profile(s) imported from the folder."), game.text());
        assertTrue(Files.exists(data.resolve("import/shared.properties.imported")) && !Files.exists(drop));
        assertTrue(game.read(profile("Folder.properties")).contains("minimap.size=96"));

        // Reset, confirmed with Enter, writes defaults to the active profile (minimap.size 80);
        // overwrite then writes the current settings (120) back.
        game.run(click("reset"), "tick 1", "key ENTER", "tick 1");
        assertTrue(game.read(profile("Beta.properties")).contains("minimap.size=80"));
        game.run(click("overwrite"), "tick 1", "key ENTER", "tick 1");
        assertTrue(game.read(profile("Beta.properties")).contains("minimap.size=120"));
        game.run(click("delete"), "tick 1", "key ENTER", "tick 1");
        assertFalse(Files.exists(profile("Beta.properties")));
        assertFalse(game.text().contains("★"), game.text());
        // Three profiles are left: "Beta (2)", "Beta 2" and "Folder".
        assertEquals(3, count("profiles"));
        assertTrue(game.run(click("open")).contains("[open] " + data), "open folder");
    }

    @Test
    void longNamesGetFreshFilesOnDuplicateAndImport() throws IOException {
        String name = "Northern Lights Evening Theme XY"; // 32 characters, the cut of cleanName
        assertNull(Profiles.save(name));
        String first = Profiles.duplicate(name);
        String second = Profiles.duplicate(name);
        String text = Profiles.exportText(name);
        String imported = Profiles.importText(text).name();
        // "Northern Lights Evening Theme" is 29 characters, so " XY" is dropped and " 2" added (31
        // characters); numbering goes on with each new copy, and the import counts as one.
        assertEquals(List.of("Northern Lights Evening Theme 2", "Northern Lights Evening Theme 3",
                "Northern Lights Evening Theme 4"), List.of(first, second, imported));
        assertEquals(4, count("profiles"));
        // The list is in name order, and the digits sort before "XY".
        assertEquals(List.of(first, second, imported, name), Profiles.list());
        // Spaces become underscores in the file name, while profile.name keeps the name as given.
        assertTrue(game.read(profile("Northern_Lights_Evening_Theme_XY.properties")).contains("profile.name=" + name));
    }

    @Test
    void importRefusesEmptyUnmarkedAndUnreadableTextAndSkipsBadValues() throws IOException {
        // Null and blank text give "empty", text without the dnc.profile marker gives "marker",
        // and a broken escape gives "format"; none of them writes a file.
        assertEquals("empty", Profiles.importText(null).error());
        assertEquals("empty", Profiles.importText(" \n ").error());
        assertEquals("marker", Profiles.importText("minimap.size=90\nprofile.name=X").error());
        assertEquals("format", Profiles.importText("dnc.profile=1\nprofile.name=X\\u12").error());
        assertEquals(0, count("profiles"));

        Profiles.ImportResult r = Profiles.importText("dnc.profile=1\nprofile.name=X\nminimap.size=90\n"
                + "menu.opacity=lots\nnot.a.setting=1\n");
        // Only minimap.size=90 reaches the file; menu.opacity=lots and not.a.setting=1 are left
        // out, and the result counts 1 and 1.
        assertEquals(new Profiles.ImportResult("X", 1, 1, null), r);
        String file = game.read(profile("X.properties"));
        assertTrue(file.contains("minimap.size=90") && !file.contains("menu.opacity") && !file.contains("not.a"), file);
    }

    @Test
    void importFolderRenamesOnlyWhatItImported() throws IOException {
        Path in = data.resolve("import");
        Files.writeString(in.resolve("good.properties"), "dnc.profile=1\nprofile.name=Good\n");
        Files.writeString(in.resolve("plain.properties"), "minimap.size=90\n");
        Files.writeString(in.resolve("notes.txt"), "dnc.profile=1\n");
        // Only good.properties is taken: plain.properties has no marker and notes.txt is not a
        // .properties file, so both keep their names.
        assertEquals(1, Profiles.importFolder());
        try (Stream<Path> files = Files.list(in)) {
            assertEquals(List.of("good.properties.imported", "notes.txt", "plain.properties"),
                    files.map(f -> f.getFileName().toString()).sorted().toList());
        }
        // A second run finds nothing, because the imported file now ends in ".imported".
        assertEquals(0, Profiles.importFolder());
        assertEquals(List.of("Good"), Profiles.list());
    }

    @Test
    void renameRefusesEmptyTakenAndMissingAndMovesTheActiveMark() throws IOException {
        assertNull(Profiles.save("Other"));
        assertNull(Profiles.save("Mine"));
        String before = game.read(profile("Other.properties"));
        // " / " is cleaned to nothing, so the rename is refused as empty.
        assertEquals("empty", Profiles.rename("Mine", " / "));
        assertEquals("exists", Profiles.rename("Mine", "Other"));
        assertEquals("missing", Profiles.rename("Nobody", "Someone"));
        // Failed renames leave the existing Other file as it was.
        assertEquals(before, game.read(profile("Other.properties")));
        assertEquals(List.of("Mine", "Other"), Profiles.list());

        // The last profile saved is the active one.
        assertEquals("Mine", Profiles.active());
        assertNull(Profiles.rename("Mine", "Yours"));
        assertEquals("Yours", Profiles.active());
        assertEquals(List.of("Other", "Yours"), Profiles.list());
    }
}
