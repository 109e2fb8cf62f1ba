package com.welrino;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.welrino.config.ConfigManager;
import com.welrino.config.Settings;

import host.HostRunner;
import net.minecraft.client.Minecraft;

/**
 * The host runner in a temporary game directory, as a player drives it, with what it prints kept
 * for the test. The mod keeps its state in statics, as in the game, so one Game a test class.
 */
public final class Game {
    public final Path dir;
    public final HostRunner host;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Game(Path dir) {
        this.dir = dir;
        // The original stream is kept so everything printed still reaches the console as well.
        PrintStream console = System.out;
        // A tee into the buffer; autoflush and UTF-8 match the UTF-8 decoding in run().
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                console.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                console.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        // The runner is created after the redirect, so all of its printing passes through the tee.
        host = new HostRunner(dir);
    }

    /** Writes the settings file the mod reads when it starts in dir. */
    public static void settings(Path dir, String text) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/daynight_countdown.properties"), text);
    }

    /** A start with these settings, then a few ticks in the world "New World". */
    public static Game inWorld(Path dir, String settings) throws IOException {
        settings(dir, settings);
        Game game = new Game(dir);
        game.run("join New World", "tick 5");
        return game;
    }

    /** No screen open, every setting at its default and saved: the state a test starts from. */
    public static void closeAndReset() {
        Minecraft.getInstance().gui.setScreen(null);
        Settings.resetAll();
        ConfigManager.save();
    }

    /** Runs input lines as the runner reads them; returns what they printed. */
    public String run(String... lines) {
        // Cleared first, so the result holds only what these lines printed.
        out.reset();
        for (String line : lines) host.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The strings of the last frame, one a line. */
    public String text() {
        return String.join("\n", host.texts());
    }

    /** A file under the game's config folder. */
    public Path config(String name) {
        return dir.resolve("config").resolve(name);
    }

    public String read(Path file) {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unchecked, so tests can call this without declaring IOException.
            throw new UncheckedIOException(e);
        }
    }
}
