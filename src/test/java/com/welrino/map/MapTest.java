/*
 * Drives one shared game through text commands and checks the minimap and the big map from
 * screenshots and from the frame's text. The static setup writes the settings and builds the game
 * once, and every test then starts by joining "Map World". Screen coordinates in the commands are
 * GUI pixels of the MINECRAFT look, and screenshots come out at scale 2, so GUI (20, 20) is pixel
 * (40, 40). The last test skips the game and checks MapData's region files directly in its own
 * temporary folder.
 */
package com.welrino.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.Game;
import com.welrino.config.Opt;
import com.welrino.config.S;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapTest {
    /**
     * One folder shared by all tests. It holds the settings file, the saved region files and each
     * screenshot.
     */
    @TempDir
    static Path dir;
    static Game game;
    /**
     * Relative to dir, this is where the region files of "Region World"'s overworld are expected.
     */
    static final Path REGIONS = Path.of("config/daynight_countdown/maps/world.Region_World/minecraft_overworld");
    /** A point on the big map and one off it, in the MINECRAFT look (GUI pixels). */
    static final int MAP_X = 200, MAP_Y = 180, OFF_X = 600, OFF_Y = 20;

    @BeforeAll
    static void start() throws IOException {
        // The settings must exist before the Game is built. The MINECRAFT style is chosen because
        // every clicked and sampled coordinate below belongs to that look.
        Game.settings(dir,
                "menu.style=MINECRAFT\nmenu.animations=false\nextra.tutorial.done=true\n");
        game = new Game(dir);
    }

    @BeforeEach
    void inWorld() {
        // Gives every test a known starting world. The region test then joins its own world on top
        // of this.
        game.run("join Map World", "tick 1");
    }

    BufferedImage shot() {
        // Each call overwrites the same file and reads it back at once, so one image never leaks
        // into the next call.
        Path png = dir.resolve("shot.png");
        game.run("shot " + png);
        try {
            return ImageIO.read(png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Pixels of the minimap's inner square (GUI 20..72, screenshot at scale 2) in the unexplored colour. */
    int unexplored(BufferedImage img) {
        int n = 0;
        // GUI 20..72 at scale 2 is pixels 40..143, a 104 × 104 area of 10816 pixels. The mask
        // drops alpha so only the RGB value is compared.
        for (int y = 40; y < 144; y++) for (int x = 40; x < 144; x++) if ((img.getRGB(x, y) & 0xFFFFFF) == 0x161A2C) n++;
        return n;
    }

    /** The block the big map's footer shows under the cursor, {x, z}. */
    int[] footerBlock() {
        // The regex needs two spaces before Z and a trailing middle dot. On no match, the whole
        // frame text becomes the failure message.
        Matcher m = Pattern.compile("X (-?\\d+)  Z (-?\\d+) ·").matcher(game.text());
        assertTrue(m.find(), game.text());
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    void openMap() {
        game.run("/raven map", "tick 1");
        assertTrue(game.run("screen").contains("screen: MainScreen"));
    }

    @Test
    void regionFilesAreWrittenOnLeaveAndQuitAndReadAgainOnRejoin() {
        game.run("join Region World", "tick 1");
        // More than 500 of the 10816 inner pixels still unexplored shows that most of the view is
        // not yet scanned.
        assertTrue(unexplored(shot()) > 500, "only 3 chunks are scanned after one tick");
        game.run("tick 20", "leave", "tick 1");
        // Chunks around the origin touch four regions, because blocks -512..-1 fall in region -1
        // and 0..511 in region 0.
        for (String f : new String[] {"r.0.0.dnm", "r.-1.0.dnm", "r.0.-1.dnm", "r.-1.-1.dnm"}) {
            assertTrue(Files.isRegularFile(dir.resolve(REGIONS).resolve(f)), f);
        }
        game.run("join Region World", "tick 1");
        assertEquals(0, unexplored(shot()), "the saved chunks are read again on re-join");
        // "Clear map" at the foot of the Map page, then Yes in its dialog.
        openMap();
        // The scroll brings the page foot into view. The ten ticks let it settle before the two
        // clicks hit "Clear map" and then Yes.
        game.run("scroll 450 250 -30", "tick 10", "click 583 245", "click 417 203");
        assertTrue(List.of(game.text().split("\n")).contains("0 chunks · overworld"), game.text());
        assertFalse(Files.exists(dir.resolve(REGIONS).resolve("r.0.0.dnm")));
        // With floor(600 / 512) = 1 on both axes, the teleport lands in region 1,1, and quitting
        // must save that new file.
        game.run("key ESCAPE", "tp 600 600", "tick 3", "quit");
        assertTrue(Files.isRegularFile(dir.resolve(REGIONS).resolve("r.1.1.dnm")));
    }

    @Test
    void minimapShowsCoordinatesNorthAndTurningArrowAndHidesUnderTheMenu() {
        // The third number turns the player to face north, as the message below states.
        game.run("tp 0 0 180", "tick 2");
        List<String> lines = List.of(game.text().split("\n"));
        assertTrue(lines.contains("N") && lines.stream().anyMatch(l -> l.matches("X 0  Y \\d+  Z 0")), game.text());
        assertTrue(arrowTipY(shot()) < 0, "facing north, the tip points up");
        game.run("tp 0 0 0", "tick 1");
        assertTrue(arrowTipY(shot()) > 0, "facing south, the tip points down");

        // Pixel (18, 18) is GUI (9, 9), a corner the round map leaves blank.
        int round = shot().getRGB(18, 18);
        S.MM_SHAPE.setSilently(Opt.MinimapShape.SQUARE);
        int square = shot().getRGB(18, 18);
        // The shape goes back to ROUND before asserting, so a failure cannot leave SQUARE behind
        // for later tests of the shared game.
        S.MM_SHAPE.setSilently(Opt.MinimapShape.ROUND);
        assertNotEquals(round, square, "the square map fills the corner the round one leaves out");

        // J opens the menu, and the coordinate line must vanish under it and come back after
        // Escape.
        game.run("key J", "tick 1");
        assertFalse(game.text().contains("X 0  Y "), game.text());
        game.run("key ESCAPE", "tick 1");
        assertTrue(game.text().contains("X 0  Y "), game.text());
    }

    /** Mean screenshot row of the arrow's white tip, relative to the minimap centre (GUI 46,46). */
    static double arrowTipY(BufferedImage img) {
        double sum = 0;
        int n = 0;
        // Rows and columns 76..107 cover GUI 38..53, and 92 is the centre row (GUI 46). Tip rows
        // 80..85 would give a mean of -9.5, so negative means above the centre.
        for (int y = 76; y < 108; y++) for (int x = 76; x < 108; x++) {
            if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) { sum += y - 92; n++; }
        }
        assertTrue(n > 0, "arrow tip drawn");
        return sum / n;
    }

    @Test
    void bigMapPansZoomsAndRecentres() {
        openMap();
        game.run("move " + MAP_X + " " + MAP_Y, "tick 1");
        assertTrue(game.text().contains("World map"), game.text());
        int[] start = footerBlock();
        // One W pans 32 screen pixels north, whatever the zoom: the block under the cursor moves north.
        game.run("key W");
        int[] north = footerBlock();
        assertEquals(start[0], north[0]);
        assertTrue(north[1] < start[1], game.text());
        // At start the map still follows the player, so C brings the cursor's z back to its
        // starting value.
        game.run("key C");
        assertEquals(start[1], footerBlock()[1]);

        // A drag carries the block under the cursor along and stops following the player.
        game.run("drag " + MAP_X + " " + MAP_Y + " " + (MAP_X + 30) + " " + (MAP_Y + 20));
        int[] dragged = footerBlock();
        // A tolerance of 1 block allows for rounding between screen pixels and blocks.
        assertEquals(start[0], dragged[0], 1);
        assertEquals(start[1], dragged[1], 1);
        // Once dragged, the map no longer follows the player, so the teleport leaves the block
        // under the cursor unchanged.
        game.run("tp 100 100", "tick 1");
        assertEquals(dragged[0], footerBlock()[0]);
        // The wheel zooms on the cursor: the block under it stays.
        String zoom = game.text().replaceAll("(?s).*(Zoom: [^\\n]*).*", "$1");
        game.run("scroll " + (MAP_X + 30) + " " + (MAP_Y + 20) + " 1");
        assertNotEquals(zoom, game.text().replaceAll("(?s).*(Zoom: [^\\n]*).*", "$1"));
        assertEquals(dragged[0], footerBlock()[0], 1);
        // The centre button follows the player again.
        game.run("click 286 78", "move " + (MAP_X + 30) + " " + (MAP_Y + 20), "tick 1");
        // At x = 100, the player should again be near the cursor, within 40 blocks.
        assertTrue(Math.abs(footerBlock()[0] - 100) < 40, game.text());
        game.run("key ESCAPE");
    }

    @Test
    void zoomStopsAtItsLimits() {
        openMap();
        game.run("move " + OFF_X + " " + OFF_Y);
        // Six zoom-out clicks must end exactly at 1 px/4 blocks, which shows further clicks do not
        // go below the limit.
        game.run("click 314 78", "click 314 78", "click 314 78", "click 314 78", "click 314 78", "click 314 78");
        assertTrue(game.text().contains("Zoom: 1 px/4 blocks"), game.text());
        // The EQUAL key only acts with the cursor over the map, so the cursor moves there first.
        game.run("move " + MAP_X + " " + MAP_Y);
        for (int i = 0; i < 7; i++) game.run("key EQUAL");
        game.run("move " + OFF_X + " " + OFF_Y);
        assertTrue(game.text().contains("Zoom: 8 px/block"), game.text());
        // Zooms back out before closing, since later tests reuse this game.
        game.run("click 314 78", "click 314 78", "click 314 78", "key ESCAPE");
    }

    @Test
    void mapKeysActOnlyWithTheCursorOverTheMapInTheMinecraftLook() {
        openMap();
        game.run("move " + MAP_X + " " + MAP_Y, "tick 1");
        int[] start = footerBlock();
        // D is pressed with the cursor off the map. Only the move back lets the footer show a
        // block again.
        game.run("move " + OFF_X + " " + OFF_Y, "key D", "move " + MAP_X + " " + MAP_Y, "tick 1");
        assertEquals(start[0], footerBlock()[0], "D off the map does not pan");
        game.run("key D");
        assertTrue(footerBlock()[0] > start[0], "D over the map pans east");
        game.run("key ESCAPE");
    }

    @Test
    void mapHoverHintsShowInTheStatusLine() {
        S.MENU_STYLE.setSilently(Opt.MenuStyle.RAVEN);
        try {
            openMap();
            game.run("move 200 180", "tick 1");
            assertTrue(game.text().contains("DRAG TO MOVE · SCROLL TO ZOOM"), game.text());
            game.run("move 295 55", "tick 1");
            assertTrue(game.text().contains("CENTER ON ME"), game.text());
            game.run("key ESCAPE");
        } finally {
            // Restores MINECRAFT even on failure, because all other tests' coordinates assume that
            // look.
            S.MENU_STYLE.setSilently(Opt.MenuStyle.MINECRAFT);
        }
    }

    @Test
    void regionFilesRoundTripWithNegativeChunks(@TempDir Path maps) throws IOException {
        MapData data = new MapData(maps);
        byte[] a = new byte[MapData.CHUNK_BYTES];
        a[0] = 30;
        a[255] = 41;
        // Chunk -1 spans blocks -16..-1. Index 0 is block (-16, -16) and index 255 = 15 × 16 + 15
        // is (-1, -1), with x running fastest.
        data.put(-1, -1, a);      // blocks -16..-1: region -1
        // Chunk -32 still falls in region floor(-32 / 32) = -1, while chunk -33 falls in region
        // -2.
        data.put(-32, 0, a);      // still region -1
        data.put(-33, 0, a);      // region -2
        byte[] b = new byte[MapData.CHUNK_BYTES];
        b[1] = 50;                // a rescan's zero columns keep the old colours
        data.put(-1, -1, b);
        // After all dirty regions are written, saveDirty is expected to return null.
        assertEquals(null, data.saveDirty());
        for (String f : new String[] {"r.-1.-1.dnm", "r.-1.0.dnm", "r.-2.0.dnm"}) {
            assertTrue(Files.isRegularFile(maps.resolve(f)), f);
        }

        // A fresh MapData over the same folder proves the data was read back from disk, not kept
        // in memory.
        MapData back = new MapData(maps);
        assertEquals(30, back.get(-16, -16));
        // Index 1 of b is block (-15, -16), so it takes the new 50, while 30 and 41 survive the
        // zero rescan.
        assertEquals(50, back.get(-15, -16));
        assertEquals(41, back.get(-1, -1));
        // Block -528 is the first column of chunk -33 and gets 30. Block -526 is index 2, which
        // stayed 0.
        assertEquals(30, back.get(-33 * 16, 0));
        assertEquals(0, back.get(-33 * 16 + 2, 0));
        assertEquals(0, back.get(5, 5));

        // A 3-byte file stands in for a damaged region 3,3, which starts at block 3 × 512 = 1536.
        Files.write(maps.resolve("r.3.3.dnm"), new byte[] {1, 2, 3});
        assertEquals(0, back.get(3 * 512, 3 * 512));
        assertTrue(Files.isRegularFile(maps.resolve("r.3.3.dnm.broken")), "a bad file is set aside");

        // Clearing must empty memory and delete the region files on disk.
        back.clear();
        assertEquals(0, back.get(-16, -16));
        assertFalse(Files.exists(maps.resolve("r.-1.-1.dnm")));
    }
}
