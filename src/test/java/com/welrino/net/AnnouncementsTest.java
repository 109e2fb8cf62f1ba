/*
 * Tests the announcement feature against a local RepoServer that serves a repo folder through a
 * raw address and an API address. The game fetches announcements.json, caches it, shows it newest
 * first, records read ids in its settings, and with a push token lets a developer publish, edit
 * and delete. The three ordered tests share one game, one server and the repo file, and each
 * restores what it changes. The Rules class checks AnnouncementChannel directly with callbacks run
 * in place and its own config folder.
 */
package com.welrino.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welrino.Game;
import com.welrino.content.Announcements;
import com.welrino.gui.AnnouncementState;
import com.welrino.net.AnnouncementChannel.Access;
import com.welrino.net.AnnouncementChannel.Status;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.platform.InputConstants;
import host.RepoServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests 1 to 3 share state: test 1 relies on the read list set at startup, and each test then
 * builds on what the previous one left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnnouncementsTest {
    @TempDir
    static Path dir;
    static Game game;
    static RepoServer server;
    static Path file;

    /**
     * Entries are listed out of date order, and a2 has no category. Sorted newest first they are
     * a3, a2, a1.
     */
    static final String LIST = """
            {"format":1,"announcements":[
            {"id":"a1","title":"Server maintenance","text":"Friday.","date":"2025-03-01","category":"Server"},
            {"id":"a3","title":"Summer event","text":"Contest.","date":"2025-06-20","category":"Event"},
            {"id":"a2","title":"New rules","text":"Wiki.","date":"2025-04-15"}]}
            """;

    @BeforeAll
    static void start() throws IOException {
        // The owner/name/main folders match repo=owner/name on branch main. This yields the raw
        // path /raw/owner/name/main/announcements.json checked in test 1.
        Files.createDirectories(dir.resolve("repo/owner/name/main"));
        // Maps each token to its right: devtok may push, readtok may only read, and any other
        // token is unknown.
        Files.writeString(dir.resolve("repo/tokens.properties"), "devtok=push\nreadtok=read\n");
        file = dir.resolve("repo/owner/name/main/announcements.json");
        Files.writeString(file, LIST);
        // Port 0 takes a free port, which rawBase and apiBase then report.
        server = new RepoServer(dir.resolve("repo"), 0);
        server.start();
        Files.createDirectories(dir.resolve("config/daynight_countdown"));
        Files.writeString(dir.resolve("config/daynight_countdown/announcements.properties"),
                "repo=owner/name\nrawBase=" + server.rawBase() + "\napiBase=" + server.apiBase() + "\n");
        // Marks a1 and a2 as read, so a3 is the only unread entry.
        Files.writeString(dir.resolve("config/daynight_countdown.properties"), "extra.ann.read=a1,a2\n");
        game = new Game(dir);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Ticks until the condition holds (at most 5 s); returns what was printed meanwhile (the wait
     *  inside run keeps what the server prints). */
    static String until(BooleanSupplier cond) {
        StringBuilder out = new StringBuilder();
        // Each pass ticks once and waits 20 ms, collecting what the game and server print. The
        // assertion ends the loop after 5 s with the frame in the message.
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end, "timed out; frame:\n" + game.text());
            out.append(game.run("tick 1", "wait 20"));
        }
        return out.toString();
    }

    static String untilText(String s) {
        return until(() -> game.text().contains(s));
    }

    static void openPage() {
        game.run("/daynight announcements", "tick 1", "wait 2500", "tick 5");
    }

    static void close() {
        game.run("key ESCAPE");
        // Closing is only complete once the game has no screen open.
        until(() -> game.host.mc().gui.screen() == null);
    }

    static String base(int port) {
        return "http://127.0.0.1:" + port;
    }

    /** A stand-in answering GET and PUT with fixed codes, counting the requests. */
    static HttpServer fake(int get, int put, AtomicInteger count) throws IOException {
        // Port 0 again picks a free port. Every path is answered the same way.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            count.incrementAndGet();
            // The body always claims push permission, so only the status codes set the outcome.
            // GET 200 with PUT 403, for example, tests a token that reads as push but is refused
            // on writing.
            byte[] body = "{\"permissions\":{\"push\":true}}".getBytes();
            ex.sendResponseHeaders(ex.getRequestMethod().equals("PUT") ? put : get, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        return s;
    }

    static void write(String json) {
        // Turns IOException into an unchecked one so the publish callback lambda below can call
        // it.
        try {
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<String> ids(List<Announcements.Entry> list) {
        return list.stream().map(Announcements.Entry::id).toList();
    }

    @Test
    @Order(1)
    void readingRefreshesAfterJoiningListsNewestFirstAndMarksRead() throws IOException {
        String out = game.run("join New World", "tick 45", "key ESCAPE", "tick 13");
        // Right after joining and closing the menu, no request has been logged yet. The fetch
        // shows up only in the output collected while waiting.
        assertFalse(out.contains("[repo]"), out);
        out += untilText("Summer event");
        assertTrue(out.contains("[repo] GET /raw/owner/name/main/announcements.json -> 200"), out);
        assertFalse(game.text().contains("new announcements"), game.text()); // the notice names the one unread title
        // The cache must hold the served body byte for byte.
        assertEquals(LIST, game.read(game.config("daynight_countdown/announcements-cache.json")));

        openPage();
        String page = game.text();
        assertTrue(page.indexOf("Summer event") < page.indexOf("New rules")
                && page.indexOf("New rules") < page.indexOf("Server maintenance"), page);
        assertTrue(page.contains("[Event]") && page.contains("2025-06-20"), page);
        // Only a3 was unread, so exactly one line reads NEW.
        assertEquals(1, page.lines().filter(l -> l.matches("NEW( .*)?")).count(), page);
        // Opening the page marks all three as read, stored newest first.
        assertTrue(game.read(game.config("daynight_countdown.properties")).contains("ann.read=a3,a2,a1"));

        // DOWN then ENTER reaches the refresh action, which must send a new raw GET.
        out = game.run("key DOWN", "key ENTER");
        out += until(() -> !AnnouncementState.channel().busy());
        assertTrue(out.contains("[repo] GET /raw/"), out);
        close();
    }

    @Test
    @Order(2)
    void developerSetsTokenPublishesEditsDeletesAndRemovesToken() throws IOException {
        openPage();
        // Two DOWNs reach the token field. The typed token must show masked, never in clear.
        game.run("key DOWN", "key DOWN", "key ENTER", "type readtok");
        assertTrue(game.text().contains("•••••••") && !game.text().contains("readtok"), game.text());
        game.run("key ENTER");
        untilText("Token has no write permission");
        // ENTER dismisses the permission error, then the push token is entered.
        game.run("key ENTER", "type devtok", "key ENTER");
        untilText("Developer (can publish)");
        assertTrue(game.read(game.config("daynight_countdown/developer.properties")).contains("token=devtok"));
        String before = Files.readString(file);

        // Title, text and category are typed in turn, each confirmed with ENTER, before the
        // publish dialog appears.
        game.run("key DOWN", "key ENTER", "type Test night", "key ENTER", "type Meet.", "key ENTER", "type Event", "key ENTER");
        assertTrue(game.text().contains("Publish announcement?"), game.text());
        game.run("key ENTER");
        untilText("Announcement published.");
        String json = Files.readString(file);
        assertTrue(json.contains("\"title\":\"Test night\"") && json.contains("\"category\":\"Event\""), json);
        // Publishing must keep every earlier entry as it was.
        assertTrue(Announcements.parse(json).containsAll(Announcements.parse(before)), json);

        game.run("key HOME");
        for (int i = 0; i < 20; i++) game.run("tick 1");
        assertTrue(game.text().contains("Test night"), game.text());
        // (533, 105) is the edit button of the top entry. "type  moved" appends " moved" to the
        // title, and the four ENTERs step through the fields and the confirmation.
        game.run("click 533 105", "type  moved", "key ENTER", "key ENTER", "key ENTER", "key ENTER");
        untilText("Announcement updated.");
        assertTrue(Files.readString(file).contains("\"title\":\"Test night moved\""), Files.readString(file));
        assertTrue(game.text().contains("Test night moved"), game.text());

        game.run("click 574 105");
        assertTrue(game.text().contains("Delete announcement?"), game.text());
        game.run("key ENTER");
        untilText("Announcement deleted.");
        // After deleting, the file parses to the same list as before publishing.
        assertEquals(Announcements.parse(before), Announcements.parse(Files.readString(file)));

        // HOME, DOWN, RIGHT, ENTER removes the token, and the saved token file must go with it.
        game.run("key HOME", "key DOWN", "key RIGHT", "key ENTER");
        untilText("Reader (no token)");
        assertFalse(Files.exists(game.config("daynight_countdown/developer.properties")));
        close();
    }

    @Test
    @Order(3)
    void aFailingRefreshIsAskedOncePerPageVisitAndRefreshClick() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = fake(500, 500, requests);
        AnnouncementChannel old = AnnouncementState.channel();
        // This channel posts its callbacks onto the Minecraft thread, the way the game's own
        // channel does. The old one is put back in finally.
        AnnouncementChannel ch = new AnnouncementChannel(task -> Minecraft.getInstance().execute(task));
        ch.configure(Files.createDirectories(dir.resolve("failing")), settings(base(failing.getAddress().getPort())));
        AnnouncementState.setChannel(ch);
        try {
            openPage();
            for (int i = 0; i < 25; i++) game.run("tick 1", "wait 20");
            // About 25 frames passed yet only one request was made, so a failure is not retried on
            // every frame.
            assertEquals(1, requests.get());
            assertTrue(game.text().contains("Error while loading"), game.text());
            game.run("key DOWN");
            // Refresh as the game orders it: the key, then the queued tasks (the failure), then the frame.
            game.host.mc().gui.screen().keyPressed(new KeyEvent(InputConstants.KEY_ENTER, 0, 0));
            Thread.sleep(100);
            for (int i = 0; i < 25; i++) game.run("tick 1", "wait 20");
            // The refresh click adds exactly one more request and no retry loop.
            assertEquals(2, requests.get());
            close();
        } finally {
            AnnouncementState.setChannel(old);
            failing.stop(0);
        }
    }

    static Properties settings(String base) {
        // The fake servers answer any path, so the /raw and /api suffixes matter only for
        // RepoServer.
        Properties p = new Properties();
        p.setProperty("repo", "owner/name");
        p.setProperty("rawBase", base + "/raw");
        p.setProperty("apiBase", base + "/api");
        return p;
    }

    @Nested
    class Rules {
        @TempDir
        Path cfg;

        AnnouncementChannel channel(Properties settings) {
            // Runnable::run runs callbacks at once on whichever thread finishes the work, so no
            // game loop is needed.
            AnnouncementChannel ch = new AnnouncementChannel(Runnable::run);
            ch.configure(cfg, settings);
            return ch;
        }

        AnnouncementChannel repo() {
            return channel(settings(base(server.port())));
        }

        void refresh(AnnouncementChannel ch) throws InterruptedException {
            // Polls every 5 ms with no time limit, so a channel that stays busy hangs the test.
            ch.refresh();
            while (ch.busy()) Thread.sleep(5);
        }

        Access access(AnnouncementChannel ch, String token) throws Exception {
            CompletableFuture<Access> done = new CompletableFuture<>();
            // setToken reports its Access through the callback. The future waits for it for at
            // most 5 s.
            ch.setToken(token, done::complete);
            return done.get(5, TimeUnit.SECONDS);
        }

        @Test
        void aMissingFileIsAnEmptyListAndAFailureKeepsTheCachedListAsOffline() throws Exception {
            Properties empty = settings(base(server.port()));
            // The repo has no owner/empty folder, which the channel treats as an empty list with
            // status OK.
            empty.setProperty("repo", "owner/empty");
            AnnouncementChannel ch = channel(empty);
            refresh(ch);
            assertEquals(Status.OK, ch.status());
            assertEquals(List.of(), ch.list());

            int closed;
            // Opening a socket and closing it again leaves a port with very likely no listener, so
            // connecting to it fails.
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            ch = channel(settings(base(closed)));
            refresh(ch);
            // The first failing channel has no cache file yet, so the status is ERROR.
            assertEquals(Status.ERROR, ch.status()); // nothing cached yet
            Files.writeString(cfg.resolve("announcements-cache.json"), LIST);
            ch = channel(settings(base(closed)));
            refresh(ch);
            // With a cache present, the same failure gives OFFLINE and the cached list. The cache
            // file stays unchanged.
            assertEquals(Status.OFFLINE, ch.status());
            assertEquals(Announcements.parse(LIST), ch.list());
            assertEquals(LIST, Files.readString(cfg.resolve("announcements-cache.json")));
        }

        @Test
        void eachAnswerOfTheAccessCheckHasItsResult() throws Exception {
            String before = Files.readString(file);
            assertEquals(Access.BAD_TOKEN, access(repo(), "unknown"));
            assertEquals(Access.NO_PERMISSION, access(repo(), "readtok"));
            assertEquals(Access.DEVELOPER, access(repo(), "devtok"));
            // Checking devtok probes with a write that the server answers 422, and the file must
            // stay as it was.
            assertEquals(before, Files.readString(file)); // the 422 probe wrote nothing

            HttpServer pushButForbidden = fake(200, 403, new AtomicInteger());
            try {
                assertEquals(Access.TOKEN_READ_ONLY, access(channel(settings(base(pushButForbidden.getAddress().getPort()))), "t"));
            } finally {
                pushButForbidden.stop(0);
            }
        }

        @Test
        void aStaleShaIsRetriedOnceWithTheRefetchedFile() throws Exception {
            String before = Files.readString(file);
            try {
                // The callback rewrites the file during its first writesBetween calls. With 1, the
                // first PUT meets a changed file and the retry succeeds. With 2, the retry is
                // stale too and the error stays.
                for (int writesBetween : new int[] {1, 2}) {
                    write(LIST);
                    AnnouncementChannel ch = repo();
                    access(ch, "devtok");
                    List<List<String>> seen = new ArrayList<>();
                    CompletableFuture<String> done = new CompletableFuture<>();
                    ch.publish(list -> {
                        seen.add(ids(list));
                        // another developer writes between the fetch and the PUT
                        if (seen.size() <= writesBetween) write(LIST.replace("\"a2\"", "\"b" + seen.size() + "\""));
                        return Announcements.without(list, "a3");
                    }, "test", done::complete);
                    String err = done.get(5, TimeUnit.SECONDS);
                    // Two calls in both cases proves exactly one retry.
                    assertEquals(2, seen.size());
                    // Sorted by date, b1 (formerly a2) sits between a3 and a1.
                    assertEquals(List.of("a3", "b1", "a1"), seen.get(1)); // the second try starts from the refetched file
                    if (writesBetween == 1) {
                        assertEquals(null, err);
                        // Removing a3 from the refetched list leaves b1 and a1 in the file.
                        assertEquals(List.of("b1", "a1"), ids(Announcements.parse(Files.readString(file))));
                    } else {
                        assertEquals("HTTP 409", err);
                    }
                }
            } finally {
                // Puts the shared file back for the other tests.
                write(before);
            }
        }
    }
}
