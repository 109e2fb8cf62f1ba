package com.welrino.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal parser for the shipped content databases: [id] blocks with key = value lines and
 * backslash-n for line breaks inside a value. Lines starting with # are comments.
 */
public final class ContentFile {

    /** One database block: its id and raw key/value pairs (values already unescaped). */
    public record Block(String id, Map<String, String> values, int line) {

        public String get(String key) {
            return values.get(key);
        }

        public String get(String key, String fallback) {
            return values.getOrDefault(key, fallback);
        }
    }

    private ContentFile() {
    }

    public static List<Block> parse(String text) {
        try {
            return parse(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalStateException(e); // cannot happen with a string reader
        }
    }

    /** Malformed lines are skipped rather than fatal. */
    public static List<Block> parse(Reader reader) throws IOException {
        List<Block> blocks = new ArrayList<>();
        BufferedReader in = new BufferedReader(reader);
        String id = null;
        Map<String, String> values = null;
        int line = 0;
        int blockLine = 0;
        String pendingKey = null;
        for (String raw; (raw = in.readLine()) != null; ) {
            line++;
            // multi-line values: continuation lines are indented two spaces
            if (raw.startsWith("  ") && pendingKey != null && values != null && !raw.isBlank()) {
                // Continuation lines are joined with a single space, not a line break; breaks come
                // only from a backslash-n in the text.
                values.put(pendingKey, values.get(pendingKey) + ' ' + raw.strip());
                continue;
            }
            String s = raw.strip();
            if (s.isEmpty() || s.startsWith("#")) {
                pendingKey = null;
                continue;
            }
            if (s.startsWith("[") && s.endsWith("]")) {
                // A block is stored only when the next header or end of input is reached; key
                // lines before the first header are ignored.
                if (id != null) blocks.add(new Block(id, values, blockLine));
                id = s.substring(1, s.length() - 1).strip();
                values = new LinkedHashMap<>();
                blockLine = line;
                pendingKey = null;
                continue;
            }
            int eq = s.indexOf('=');
            // An equals sign at position zero means an empty key, so that line is skipped like a
            // line with no equals sign.
            if (eq <= 0 || values == null) {
                pendingKey = null;
                continue;
            }
            pendingKey = s.substring(0, eq).strip();
            // A repeated key in one block replaces the earlier value.
            values.put(pendingKey, s.substring(eq + 1).strip());
        }
        if (id != null) blocks.add(new Block(id, values, blockLine));
        // Unescaping runs after the whole file is read, so a backslash-n is turned into a line
        // break even when it sits in a joined continuation.
        for (Block b : blocks) b.values().replaceAll((k, v) -> v.replace("\\n", "\n"));
        return blocks;
    }

    /** Classpath file as UTF-8 text; a missing or unreadable file is an empty database, not an error. */
    public static List<Block> resource(String path) {
        try (InputStream in = ContentFile.class.getResourceAsStream(path)) {
            if (in == null) return List.of();
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // Parse errors are caught too, so a broken resource yields an empty list, the same as
            // a missing one.
            return List.of();
        }
    }

    /** Language variant with fallback: locale key, then the other locale, then empty. */
    public static String localized(Block block, String base, boolean german) {
        String v = block.get(base + (german ? ".de" : ".en"));
        // A blank value in the requested language counts as missing, so the other language is used
        // instead.
        if (v == null || v.isBlank()) v = block.get(base + (german ? ".en" : ".de"));
        return v == null ? "" : v;
    }
}
