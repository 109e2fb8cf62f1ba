package com.welrino.logic;

import com.welrino.config.Opt;
import com.welrino.config.S;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Playing time per world/server and for the current session.
 *
 * <p>Time spent while the game is paused is <b>not</b> counted.
 *
 * <p>Storage: one .properties file for all worlds/servers, written atomically
 * (temp file, atomic move) every 30 s and on leaving. The server's
 * {@code PLAY_TIME} statistic is requested shortly after joining and every
 * 5 minutes; the local value is raised when the server value is higher.
 */
public final class Playtime {
    private Playtime() {}

    private static final long SAVE_EVERY_MS = 30_000;
    private static final long STATS_EVERY_MS = 300_000;

    private static Path file;
    private static final Properties store = new Properties();

    private static String worldKey;
    private static long lastNanos;
    private static long playedMillis;
    private static long sessionMillis;

    /** Kind of the current place: "singleplayer", "server" or empty. */
    public static String place = "";
    /** World folder name or server address. */
    public static String placeName = "";
    /** True once the server has reported a play time for this visit. */
    public static boolean statsReceived;

    private static long sinceSave;
    private static long sinceStats;
    private static int statsDelayTicks;

    public static void init(Path configDir) {
        file = configDir.resolve("daynight_countdown_playtime.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in);
            } catch (IOException | RuntimeException e) {
                // A read failure leaves the store empty, so every world starts at zero.
                System.err.println("[EXAMPLE STUDIO] Spielzeit konnte nicht gelesen werden: " + e);
            }
        }
    }

    /** Evaluate count and state for the client tick. */
    public static void tick(Minecraft mc) {
        long now = System.nanoTime();
        if (mc.level == null || mc.player == null) {
            // Outside the world the counter is stopped; leaving = save final.
            if (worldKey != null) leave();
            return;
        }
        // First tick in a world: the state is set up and no time is counted yet, so the delta
        // starts from this tick.
        if (worldKey == null) {
            worldKey = keyFor(mc);
            playedMillis = parse(store.getProperty(worldKey));
            sessionMillis = 0;
            statsReceived = false;
            // The place kind is derived from the key prefix; "unknown" gives an empty place and an
            // empty name.
            place = worldKey.startsWith("world.") ? "singleplayer" : worldKey.startsWith("server.") ? "server" : "";
            placeName = worldKey.contains(".") ? worldKey.substring(worldKey.indexOf('.') + 1) : "";
            lastNanos = now;
            sinceSave = 0;
            sinceStats = 0;
            // Request the server statistics shortly after joining.
            statsDelayTicks = 40;
            return;
        }
        // A tick gap counts at most 10 s, e.g. a 45 s freeze adds only 10 000 ms.
        long delta = Math.min((now - lastNanos) / 1_000_000L, 10_000); // cap large hangs
        lastNanos = now;
        if (!mc.isPaused()) {
            playedMillis += delta;
            sessionMillis += delta;
        }
        // Adopt the server's play time statistic when it is clearly higher.
        try {
            long statMillis = mc.player.getStats()
                    .getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.PLAY_TIME) * 50L;
            if (statMillis > 0) statsReceived = true;
            // The 2 s margin keeps small lags of the server value from resetting the local count
            // back and forth.
            if (statMillis > playedMillis + 2_000) playedMillis = statMillis;
        } catch (RuntimeException ignored) {}
        // Counts down 40 ticks after joining and then sends a single request.
        if (statsDelayTicks > 0 && --statsDelayTicks == 0) requestStats(mc);

        // The request and save intervals count measured play time, including paused time.
        sinceStats += delta;
        if (sinceStats >= STATS_EVERY_MS) {
            sinceStats = 0;
            requestStats(mc);
        }
        sinceSave += delta;
        if (sinceSave >= SAVE_EVERY_MS) {
            sinceSave = 0;
            save();
        }
    }

    private static void requestStats(Minecraft mc) {
        try {
            ClientPacketListener conn = mc.getConnection();
            if (conn != null) {
                conn.send(new ServerboundClientCommandPacket(
                        ServerboundClientCommandPacket.Action.REQUEST_STATS));
            }
        } catch (RuntimeException ignored) {
            // Ignored; the local count stays in use.
        }
    }

    private static void leave() {
        save();
        worldKey = null;
        playedMillis = 0;
        sessionMillis = 0;
        place = "";
        placeName = "";
    }

    private static String keyFor(Minecraft mc) {
        try {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                return "world." + server.getWorldPath(LevelResource.ROOT)
                        .toAbsolutePath().normalize().getFileName();
            }
            if (mc.getCurrentServer() == null) return "unknown";
            // Server keys are lowercased so differently cased addresses share one entry.
            return "server." + mc.getCurrentServer().ip.toLowerCase(Locale.ROOT);
        } catch (RuntimeException ignored) {
            return "unknown";
        }
    }

    private static long parse(String value) {
        try {
            // Missing, unparsable or negative stored values count as zero.
            return value == null ? 0 : Math.max(0, Long.parseLong(value.trim()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /** Save atomically (Temp-Schreiben + Atomic Move mit Rename-Fallback). */
    public static void save() {
        if (file == null || worldKey == null) return;
        // The whole store is written, so other worlds' totals are kept.
        store.setProperty(worldKey, Long.toString(playedMillis));
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                store.store(out, "EXAMPLE STUDIO - Spielzeit pro Welt/Server in Millisekunden");
            }
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicUnsupported) {
                // Falls back to a plain replacing move where an atomic move is unsupported.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.err.println("[EXAMPLE STUDIO] Spielzeit konnte nicht gespeichert werden: " + e);
        }
    }

    /** World key ({@code world.<folder>}, {@code server.<ip>} or {@code unknown}) or null outside the world. */
    public static String worldKey() {
        return worldKey;
    }

    public static boolean inWorld() {
        return worldKey != null;
    }

    public static long worldSeconds() {
        return playedMillis / 1000L;
    }

    public static long sessionSeconds() {
        return sessionMillis / 1000L;
    }

    /** Seconds currently bound to the display mode. */
    public static long displaySeconds() {
        return S.PH_SOURCE.e() == Opt.PlaytimeSource.SESSION ? sessionSeconds() : worldSeconds();
    }
}
