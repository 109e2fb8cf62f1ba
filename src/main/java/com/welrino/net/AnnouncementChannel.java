/*
 * Keeps a list of announcements backed by one JSON file in a GitHub repository. configure merges
 * launcher and config-folder settings, then loads the stored token and the cached copy. refresh
 * pulls the public raw file on a daemon thread and hands the result to the main executor. With a
 * token, checkAccess classifies what the token may do through a repo lookup and a deliberately
 * rejected write, and publish reads the file and its sha through the contents API, applies an edit
 * and writes it back. The busy flag lets only one refresh or publish run at a time, and results
 * are applied on the main executor, bumping revision; until configure sets a valid repo, every
 * network entry point reports not configured.
 */
package com.welrino.net;

import com.welrino.content.Announcements;
import com.welrino.content.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Group announcements pulled from a file in a GitHub repository. Two access
 * levels, same file:
 * <ul>
 *   <li>public (raw.githubusercontent.com, token-less) - everyone reads</li>
 *   <li>developer (GitHub contents API + personal access token) - the file can
 *       be read and written from the mod itself</li>
 * </ul>
 * The token is kept in developer.properties in the config folder. The repo
 * target can be passed in by the launcher; announcements.properties in the
 * config folder overrides those values. The last fetched copy
 * (announcements-cache.json) is loaded on configure and kept when a refresh
 * fails.
 */
public final class AnnouncementChannel {
    private static final String UA = "RAVEN-NEXT-LEVEL-Mod";
    /**
     * Used for both the connect and the read timeout, so a stalled connect or a stalled read each
     * fails with an IOException after 8 seconds.
     */
    private static final int TIMEOUT_MS = 8000;

    /**
     * NOT_CONFIGURED is set whenever configured() fails; OFFLINE replaces ERROR when a refresh
     * fails while an earlier list is still held.
     */
    public enum Status { NOT_CONFIGURED, IDLE, LOADING, OK, OFFLINE, ERROR }

    /** What the configured token is actually allowed to do. */
    public enum Access {
        NONE,             // no token present
        /**
         * Set while checkAccess's background request is in flight.
         */
        CHECKING,
        DEVELOPER,        // publishing works
        NO_PERMISSION,    // token fine, but no push permission on the repo
        TOKEN_READ_ONLY,  // token cannot write contents
        TOKEN_NO_REPO,    // token does not include this repo
        BAD_TOKEN,        // token invalid or expired
        /**
         * Network failure, unexpected HTTP code or unparsable response during the check.
         */
        ERROR
    }

    /**
     * Results from the background threads are applied through this executor, including the list,
     * status and revision updates the UI reads.
     */
    private final Executor main;
    private String repo = "";
    private String branch = "main";
    private String path = "announcements.json";
    private String rawBase = "https://raw.githubusercontent.com";
    private String apiBase = "https://api.github.com";
    private Path cacheFile;
    private Path devFile;
    private String token = "";

    /**
     * Only ever replaced with List.of or List.copyOf, never changed in place, so a reader holds a
     * complete list.
     */
    private volatile List<Announcements.Entry> list = List.of();
    private volatile Status status = Status.IDLE;
    private volatile String lastError = "";
    private volatile long lastLoaded;
    private volatile Access access = Access.NONE;
    /**
     * Shared guard for refresh and publish: taken by compareAndSet on entry and cleared only in
     * the main-executor callback, so a second call meanwhile is dropped (refresh) or answered with
     * "busy" (publish).
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private volatile boolean publishing;
    /**
     * Incremented only inside main-executor callbacks.
     */
    private volatile int revision; // bumped on every state change for the UI

    public AnnouncementChannel(Executor main) {
        this.main = main;
    }

    /** Read repo settings, the stored token and the cached list from the config folder. */
    public void configure(Path configDir, Properties launcher) {
        // Launcher values go in first, so announcements.properties, added after, overwrites any
        // key both define.
        Properties merged = new Properties();
        if (launcher != null) merged.putAll(launcher);
        if (configDir != null) {
            merged.putAll(load(configDir.resolve("announcements.properties")));
            this.cacheFile = configDir.resolve("announcements-cache.json");
            this.devFile = configDir.resolve("developer.properties");
            // A missing developer.properties yields an empty Properties, so the token becomes
            // empty.
            this.token = load(devFile).getProperty("token", "").strip();
        }
        repo = merged.getProperty("repo", "").strip();
        branch = merged.getProperty("branch", "main").strip();
        path = merged.getProperty("path", "announcements.json").strip();
        // One trailing slash is removed so the URL builders can join with "/" without doubling it.
        rawBase = trimSlash(merged.getProperty("rawBase", rawBase).strip());
        apiBase = trimSlash(merged.getProperty("apiBase", apiBase).strip());

        // A configured channel keeps its current status, such as OK; only NOT_CONFIGURED is reset
        // to IDLE.
        if (!configured()) {
            status = Status.NOT_CONFIGURED;
        } else if (status == Status.NOT_CONFIGURED) {
            status = Status.IDLE;
        }
        // When no cache file exists the current list is kept; an unreadable or unparsable cache
        // empties it instead of failing configure.
        if (cacheFile != null && Files.isRegularFile(cacheFile)) {
            try {
                list = List.copyOf(Announcements.parse(Files.readString(cacheFile, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException e) {
                list = List.of();
            }
        }
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Returns an empty set for a null path, a missing file, an I/O error or malformed escapes, so
     * callers need no error handling.
     */
    private static Properties load(Path file) {
        Properties p = new Properties();
        if (file == null || !Files.isRegularFile(file)) return p;
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        } catch (IOException | IllegalArgumentException ignored) {
        }
        return p;
    }

    /**
     * Repo must be exactly owner/name built from letters, digits, underscore, dot or hyphen, and
     * path must be non-blank without "..": "a/b" passes, "a" and "a/b/c" fail.
     */
    public boolean configured() {
        return repo.matches("[A-Za-z0-9_.-]+/[A-Za-z0-9_.-]+")
                && !path.isBlank() && !path.contains("..");
    }

    public String repo() { return repo; }
    public String path() { return path; }
    public Status status() { return status; }
    public String lastError() { return lastError; }
    public long lastLoaded() { return lastLoaded; }
    public List<Announcements.Entry> list() { return list; } // immutable
    public Access access() { return access; }
    public boolean hasToken() { return !token.isEmpty(); }
    public boolean isDeveloper() { return access == Access.DEVELOPER; }
    public boolean busy() { return busy.get(); }
    public boolean publishing() { return publishing; }
    public int revision() { return revision; }

    /**
     * With repo a/b, branch main and path x.json this gives rawBase + "/a/b/main/x.json".
     */
    String rawUrl() { return rawBase + "/" + repo + "/" + branch + "/" + path; }

    /**
     * The branch is not part of this URL: GET adds it as ?ref= and PUT carries it in the body.
     */
    String contentsUrl() { return apiBase + "/repos/" + repo + "/contents/" + path; }

    /** Fetch the public file (raw). Non-blocking; results are applied on the main executor. */
    public void refresh() {
        if (!configured()) { status = Status.NOT_CONFIGURED; return; }
        // While a refresh or a publish is running this call does nothing.
        if (!busy.compareAndSet(false, true)) return;
        status = Status.LOADING;
        thread(() -> {
            Status st = Status.ERROR;
            String err = "";
            List<Announcements.Entry> loaded = null;
            try {
                // Cache-buster so a cached raw copy is not returned.
                Http resp = http("GET", rawUrl() + "?t=" + System.currentTimeMillis(), null, null);
                if (resp.code == 404) {
                    loaded = List.of(); // file not created yet
                    st = Status.OK;
                } else if (resp.code == 200) {
                    loaded = Announcements.parse(resp.body);
                    st = Status.OK;
                    // The cache is written on the worker thread, and only after a 200 body has
                    // parsed.
                    writeCache(resp.body);
                } else {
                    err = "HTTP " + resp.code;
                }
            } catch (IOException e) {
                err = e.getClass().getSimpleName() + ": " + e.getMessage();
            } catch (RuntimeException e) {
                // A RuntimeException, such as one thrown while parsing the body, is reported as an
                // invalid file.
                err = "invalid file: " + e.getMessage();
            }
            final List<Announcements.Entry> result = loaded;
            // An HTTP 500 with three entries already held gives OFFLINE; with an empty list it
            // stays ERROR.
            final Status finalStatus = (st == Status.ERROR && !list.isEmpty()) ? Status.OFFLINE : st;
            final String finalErr = err;
            main.execute(() -> {
                // On failure result is null, so the previous list stays.
                if (result != null) this.list = List.copyOf(result);
                status = finalStatus;
                revision++;
                lastError = finalErr;
                // lastLoaded moves only on success, so refreshIfOlder keeps retrying after
                // failures.
                if (finalStatus == Status.OK) lastLoaded = System.currentTimeMillis();
                busy.set(false);
            });
        });
    }

    /** refresh() unless the data was loaded recently. */
    public void refreshIfOlder(long millis) {
        // lastLoaded starts at 0, so the first call refreshes for any realistic millis; with
        // 60000, later calls refresh at most once a minute while loads succeed.
        if (System.currentTimeMillis() - lastLoaded > millis) refresh();
    }

    private void writeCache(String json) {
        if (cacheFile == null) return;
        try {
            Files.createDirectories(cacheFile.getParent());
            // Writing to a sibling .tmp file and then moving it over the cache means an
            // interrupted write leaves the previous cache in place.
            Path tmp = cacheFile.resolveSibling(cacheFile.getFileName() + ".tmp");
            Files.writeString(tmp, json, StandardCharsets.UTF_8);
            Files.move(tmp, cacheFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            // cache is best-effort
        }
    }

    /** Save (or clear) the token and re-check what it allows. */
    public void setToken(String t, Consumer<Access> done) {
        // Null and blank both clear the token, and the in-memory value changes even if saving the
        // file below fails.
        token = t == null ? "" : t.strip();
        if (devFile != null) {
            try {
                Files.createDirectories(devFile.getParent());
                if (token.isEmpty()) {
                    // Clearing the token deletes the file instead of storing an empty value.
                    Files.deleteIfExists(devFile);
                } else {
                    Properties p = new Properties();
                    p.setProperty("token", token);
                    try (OutputStream out = Files.newOutputStream(devFile)) {
                        p.store(out, "RAVEN NEXT LEVEL developer access (GitHub token) - keep this file private, never share it");
                    }
                }
            } catch (IOException ignored) {
            }
        }
        // Also runs for an empty token, which sets NONE and reports it at once.
        checkAccess(done);
    }

    /** Check repos/{repo} for the "push" permission and, if granted, probe the
     *  contents write with an invalid body so nothing is written. */
    public void checkAccess(Consumer<Access> done) {
        // Here done runs on the caller's thread; in the asynchronous path it runs on the main
        // executor.
        if (token.isEmpty() || !configured()) {
            access = Access.NONE;
            if (done != null) done.accept(access);
            return;
        }
        access = Access.CHECKING;
        // Remembers which token this check is for, so a result for a replaced token is dropped.
        String checked = token;
        thread(() -> {
            Access result;
            try {
                Http meta = http("GET", apiBase + "/repos/" + repo, null, token);
                // 401 means the token was rejected; 404 and 403 both count as no permission
                // because the repo is hidden from or refused to this token.
                if (meta.code == 401) {
                    result = Access.BAD_TOKEN;
                } else if (meta.code == 404 || meta.code == 403) {
                    result = Access.NO_PERMISSION;
                } else if (meta.code != 200) {
                    result = Access.ERROR;
                } else {
                    // Only a permissions object with push equal to true counts as writable; any
                    // other shape gives NO_PERMISSION.
                    Object permissions = ((Map<?, ?>) Json.parse(meta.body)).get("permissions");
                    boolean canWrite = permissions instanceof Map<?, ?> perms
                            && Boolean.TRUE.equals(perms.get("push"));
                    result = !canWrite ? Access.NO_PERMISSION : probeWrite();
                }
            } catch (IOException | RuntimeException e) {
                // Also catches a ClassCastException when the body is not a JSON object.
                result = Access.ERROR;
            }
            final Access fin = result;
            main.execute(() -> {
                // The token was changed or removed meanwhile: its own check reports instead.
                if (!checked.equals(token)) return;
                access = fin;
                revision++;
                if (done != null) done.accept(fin);
            });
        });
    }

    /**
     * Classifies by the status of a PUT carrying invalid content and no sha: 200, 201 and errors
     * returned after authorization (400, 409, 422) count as write access, while 403, 404 and 401
     * map to read-only, repo not covered and bad token.
     */
    private Access probeWrite() throws IOException {
        Map<String, Object> probe = new LinkedHashMap<>();
        probe.put("message", "RAVEN NEXT LEVEL access check (nothing is written)");
        probe.put("content", "%%% not base64 %%%"); // invalid on purpose so the write is rejected
        probe.put("branch", branch);
        Http put = http("PUT", contentsUrl(), Json.write(probe), token);
        return switch (put.code) {
            case 200, 201 -> Access.DEVELOPER;
            case 409, 422, 400 -> Access.DEVELOPER; // write access - sha/content rejected after auth
            case 403 -> Access.TOKEN_READ_ONLY;
            case 404 -> Access.TOKEN_NO_REPO;
            case 401 -> Access.BAD_TOKEN;
            default -> Access.ERROR;
        };
    }

    /** Developer writes: fetch current file + sha, edit, PUT. One sha conflict is
     *  absorbed by refetching and reapplying - the edit closure must be pure. */
    public void publish(UnaryOperator<List<Announcements.Entry>> edit, String commitMessage,
                        Consumer<String> done) {
        // These guards call done at once on the caller's thread with a short reason; otherwise
        // done later receives null on success or an error text.
        if (!configured()) { done.accept("not configured"); return; }
        if (token.isEmpty()) { done.accept("no token"); return; }
        if (!busy.compareAndSet(false, true)) { done.accept("busy"); return; }
        publishing = true;
        thread(() -> {
            String err = null;
            List<Announcements.Entry> result = null;
            // At most two attempts: the second runs only after a 409 or 422 on the first,
            // refetching the sha and reapplying edit to the fresh list.
            for (int attempt = 0; attempt < 2; attempt++) {
                try {
                    Remote cur = fetchForWrite();
                    // edit gets a mutable copy, so it may change and return that list or return a
                    // new one.
                    List<Announcements.Entry> edited = edit.apply(new ArrayList<>(cur.list));
                    // Checked before anything is sent, so exceeding MAX_ENTRIES ends publish with
                    // no write.
                    if (edited.size() > Announcements.MAX_ENTRIES) {
                        err = "too many announcements";
                        break;
                    }
                    String json = Announcements.toJson(edited);
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("message", commitMessage);
                    // The contents API takes the file as base64 of its UTF-8 bytes.
                    body.put("content", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
                    body.put("branch", branch);
                    // Without a sha the PUT creates the file; with one it replaces the version
                    // that was fetched.
                    if (cur.sha != null) body.put("sha", cur.sha);
                    Http put = http("PUT", contentsUrl(), Json.write(body), token);
                    if (put.code == 200 || put.code == 201) {
                        // Clears a "conflict" left by the first attempt.
                        err = null;
                        result = edited;
                        break;
                    }
                    if ((put.code == 409 || put.code == 422) && attempt == 0) {
                        err = "conflict";
                        continue; // someone wrote in between - refetch and reapply
                    }
                    err = put.code == 401 ? "bad token" : put.code == 403 ? "token read only"
                            : put.code == 404 ? "token no repo" : "HTTP " + put.code;
                    break;
                } catch (IOException | RuntimeException e) {
                    err = e.getClass().getSimpleName() + ": " + e.getMessage();
                    break;
                }
            }
            final List<Announcements.Entry> fin = result;
            final String finalErr = err;
            // Only a successful write refreshes the local cache, with the JSON of the list that
            // was sent.
            if (fin != null) writeCache(Announcements.toJson(fin));
            // On failure list and status stay as they were; publishing and busy are cleared in
            // both cases before done runs.
            main.execute(() -> {
                if (fin != null) {
                    this.list = List.copyOf(fin);
                    status = Status.OK;
                    lastLoaded = System.currentTimeMillis();
                }
                publishing = false;
                revision++;
                busy.set(false);
                done.accept(finalErr);
            });
        });
    }

    private record Remote(List<Announcements.Entry> list, String sha) {}

    /**
     * Reads through the authenticated contents API rather than the raw URL so the current sha
     * comes back with the content.
     */
    private Remote fetchForWrite() throws IOException {
        Http resp = http("GET", contentsUrl() + "?ref=" + branch, null, token);
        if (resp.code == 404) return new Remote(new ArrayList<>(), null); // first announcement
        if (resp.code != 200) throw new IOException(resp.code == 401 ? "bad token" : "HTTP " + resp.code);
        @SuppressWarnings("unchecked")
        Map<String, Object> meta = (Map<String, Object>) Json.parse(resp.body);
        // The sha of the fetched version, later sent with the PUT.
        String sha = (String) meta.get("sha");
        // The base64 content may contain line breaks; strip whitespace before decoding.
        String b64 = String.valueOf(meta.getOrDefault("content", "")).replaceAll("\\s", "");
        String decoded = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        // An empty file yields an empty list instead of a parse error.
        List<Announcements.Entry> current = decoded.isBlank()
                ? new ArrayList<>() : new ArrayList<>(Announcements.parse(decoded));
        return new Remote(current, sha);
    }

    /** Build a new entry with a fresh id. */
    public static Announcements.Entry create(String title, String body, String category, LocalDate date) {
        // Each text goes through Announcements.clean with its limit, a blank category becomes null
        // and the updated date starts as null.
        return new Announcements.Entry(Announcements.newId(date),
                Announcements.clean(title, Announcements.MAX_TITLE),
                Announcements.clean(body, Announcements.MAX_TEXT),
                date, emptyToNull(Announcements.clean(category, Announcements.MAX_CATEGORY)), null);
    }

    /** Rebuild {@code base} with changed fields - id and original date are kept,
     *  the updated date is the date of the edit. */
    public static Announcements.Entry edited(Announcements.Entry base, String title, String body,
                                             String category, LocalDate updatedDate) {
        return new Announcements.Entry(base.id(),
                Announcements.clean(title, Announcements.MAX_TITLE),
                Announcements.clean(body, Announcements.MAX_TEXT),
                base.date(),
                emptyToNull(Announcements.clean(category, Announcements.MAX_CATEGORY)),
                updatedDate);
    }

    private static String emptyToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    private record Http(int code, String body) {}

    private static void thread(Runnable r) {
        // As a daemon thread it does not keep the JVM running at exit while a request is still
        // pending.
        Thread t = new Thread(r, "RAVEN-NEXT-LEVEL announcements");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Performs one blocking request; a null token sends it without authorization, otherwise with a
     * Bearer token plus the GitHub media type and API version headers.
     */
    private static Http http(String method, String url, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        c.setUseCaches(false);
        c.setRequestProperty("User-Agent", UA);
        c.setRequestProperty("Accept", token != null ? "application/vnd.github+json"
                : "application/json, text/plain");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
            c.setRequestProperty("X-GitHub-Api-Version", "2022-11-28");
        }
        if (body != null) {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Fixed-length mode declares the byte count of the UTF-8 body, not its character
            // count.
            c.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
        }
        int code = c.getResponseCode();
        // getInputStream throws for error codes, so bodies of 400 and above come from the error
        // stream, which may be null.
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        String text = "";
        if (in != null) {
            try (InputStream src = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                long total = 0;
                int n;
                while ((n = src.read(buf)) > 0) {
                    total += n;
                    // Reading stops with an IOException once more than 2,000,000 bytes arrive.
                    if (total > 2_000_000) throw new IOException("response too large");
                    out.write(buf, 0, n);
                }
                text = out.toString(StandardCharsets.UTF_8);
            }
        }
        c.disconnect();
        return new Http(code, text);
    }
}
