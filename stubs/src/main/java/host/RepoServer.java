// A small working stand-in for the repository hosting service's raw-file and contents web API:
// only the calls AnnouncementChannel makes (raw GET, repo metadata GET, contents GET and PUT).
// Files live in <root>/<owner>/<repo>/<branch>/<path>; tokens and their rights in
// <root>/tokens.properties as lines "<token>=push" or "<token>=read".
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class RepoServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path root;
    private final HttpServer server;

    public RepoServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }
    public void stop() { server.stop(0); }
    public int port() { return server.getAddress().getPort(); }
    public String rawBase() { return "http://127.0.0.1:" + port() + "/raw"; }
    public String apiBase() { return "http://127.0.0.1:" + port() + "/api"; }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: RepoServer <root-folder> [port]");
            return;
        }
        RepoServer s = new RepoServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        s.start();
        System.out.println("[repo] serving " + s.root + " rawBase=" + s.rawBase() + " apiBase=" + s.apiBase());
        Thread.currentThread().join(); // until killed
    }

    private record Reply(int code, String body, String type) {
        static Reply json(int code, Object body) { return new Reply(code, GSON.toJson(body), "application/json; charset=utf-8"); }
        static Reply error(int code, String message) { return json(code, Map.of("message", message)); }
    }

    // One request at a time, so a read-check-write in PUT cannot interleave with another write.
    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (RuntimeException e) {
            r = Reply.error(500, e.toString());
        }
        System.out.println("[repo] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + r.code);
        byte[] data = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath();
        if (p.startsWith("/raw/")) {
            String[] s = p.substring(5).split("/", 4); // owner, repo, branch, path
            if (s.length < 4 || !method.equals("GET")) return Reply.error(404, "Not Found");
            Path f = file(s[0], s[1], s[2], s[3]);
            if (f == null || !Files.isRegularFile(f)) return new Reply(404, "404: Not Found", "text/plain");
            return new Reply(200, Files.readString(f, StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
        if (!p.startsWith("/api/repos/")) return Reply.error(404, "Not Found");
        String[] s = p.substring(11).split("/", 4); // owner, repo, "contents", path
        if (s.length < 2 || s[0].isEmpty() || s[1].isEmpty()) return Reply.error(404, "Not Found");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).strip() : null;
        String right = token == null ? null : tokens().getProperty(token);
        if (token != null && right == null) return Reply.error(401, "Bad credentials");
        if (s.length == 2 && method.equals("GET")) {
            if (right == null) return Reply.error(401, "Requires authentication");
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("full_name", s[0] + "/" + s[1]);
            meta.put("permissions", Map.of("push", right.equals("push"), "pull", true));
            return Reply.json(200, meta);
        }
        if (s.length < 4 || !s[2].equals("contents")) return Reply.error(404, "Not Found");
        if (method.equals("GET")) {
            String ref = query(ex.getRequestURI().getRawQuery(), "ref");
            Path f = file(s[0], s[1], ref == null ? "main" : ref, s[3]);
            if (f == null || !Files.isRegularFile(f)) return Reply.error(404, "Not Found");
            byte[] bytes = Files.readAllBytes(f);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("type", "file");
            c.put("name", f.getFileName().toString());
            c.put("path", s[3]);
            c.put("sha", sha(bytes));
            c.put("size", bytes.length);
            c.put("encoding", "base64");
            c.put("content", Base64.getMimeEncoder(60, new byte[] {'\n'}).encodeToString(bytes) + "\n");
            return Reply.json(200, c);
        }
        if (!method.equals("PUT")) return Reply.error(404, "Not Found");
        if (right == null) return Reply.error(401, "Requires authentication");
        if (!right.equals("push")) return Reply.error(403, "Resource not accessible by personal access token");
        JsonObject body;
        try (InputStream in = ex.getRequestBody()) {
            body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return Reply.error(400, "Problems parsing JSON");
        }
        String branch = string(body, "branch");
        Path f = file(s[0], s[1], branch == null ? "main" : branch, s[3]);
        if (f == null) return Reply.error(404, "Not Found");
        String content = string(body, "content");
        if (content == null) return Reply.error(422, "Invalid request. \"content\" wasn't supplied.");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(content.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return Reply.error(422, "content is not valid Base64");
        }
        String given = string(body, "sha");
        boolean exists = Files.isRegularFile(f);
        if (exists && given == null) return Reply.error(422, "Invalid request. \"sha\" wasn't supplied.");
        if (given != null && (!exists || !given.equals(sha(Files.readAllBytes(f))))) {
            return Reply.error(409, s[3] + " does not match " + given);
        }
        Files.createDirectories(f.getParent());
        Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
        Files.write(tmp, bytes);
        Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", f.getFileName().toString());
        c.put("path", s[3]);
        c.put("sha", sha(bytes));
        c.put("size", bytes.length);
        return Reply.json(exists ? 200 : 201, Map.of("content", c));
    }

    /** The file for these URL parts, or null when they climb out of the root. */
    private Path file(String owner, String repo, String branch, String path) {
        if (owner.isEmpty() || repo.isEmpty() || branch.isEmpty() || path.isEmpty()
                || (owner + "/" + repo + "/" + branch + "/" + path).contains("..")) return null;
        Path f = root.resolve(owner).resolve(repo).resolve(branch).resolve(path).normalize();
        return f.startsWith(root) ? f : null;
    }

    private Properties tokens() throws IOException {
        Properties p = new Properties();
        Path f = root.resolve("tokens.properties");
        if (Files.isRegularFile(f)) {
            try (InputStream in = Files.newInputStream(f)) {
                p.load(in);
            }
        }
        p.replaceAll((k, v) -> v.toString().strip());
        return p;
    }

    private static String query(String raw, String key) {
        if (raw == null) return null;
        for (String kv : raw.split("&")) {
            if (kv.startsWith(key + "=")) return java.net.URLDecoder.decode(kv.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /** Git's blob sha: SHA-1 of "blob <size>\0" and the bytes, so it changes whenever the file does. */
    private static String sha(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(("blob " + bytes.length + "\0").getBytes(StandardCharsets.US_ASCII));
            return HexFormat.of().formatHex(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
