package com.welrino.content;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Model layer for announcements: the data type, the JSON contract, sanitising and editing
 * operations. Every mutation goes through {@link #withAdded} and friends, which return new
 * lists, and {@link #toJson} produces the serialized document.
 */
public final class Announcements {

    public static final int MAX_TITLE = 80;
    public static final int MAX_TEXT = 1000;
    public static final int MAX_CATEGORY = 24;
    public static final int MAX_ENTRIES = 200;

    /** One announcement. {@code text} may be empty (a title-only post). */
    public record Entry(String id, String title, String text,
                        LocalDate date, String category, LocalDate updated) {

        /** LinkedHashMap keeps the key order stable. */
        public Map<String, Object> toJson() {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", id);
            out.put("title", title);
            out.put("text", text);
            out.put("date", date.toString());
            if (category != null && !category.isBlank()) out.put("category", category);
            if (updated != null) out.put("updated", updated.toString());
            return out;
        }
    }

    private Announcements() {
    }

    /**
     * Replace control characters (including newlines) with spaces, collapse space runs and cut
     * to length.
     */
    public static String clean(String raw, int maxLength) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : raw.toCharArray()) {
            // c >= ' ' keeps every control character below the space out, DEL out too,
            // everything else stays
            sb.append(c >= ' ' && c != 0x7F ? c : ' ');
        }
        String s = sb.toString().strip().replaceAll(" {2,}", " ");
        // Cutting may leave a trailing space from the collapsed text, hence the second strip; a
        // surrogate pair at the cut can be split.
        return s.length() > maxLength ? s.substring(0, maxLength).strip() : s;
    }

    /**
     * Parse a feed/draft document into cleaned entries, newest first. Entries missing an id,
     * title or a readable date are skipped, never coerced into garbage; duplicate ids keep the
     * first occurrence. Throws {@link IllegalArgumentException} when the document is not an
     * object or its "announcements" value is not a list.
     */
    public static List<Entry> parse(String json) {
        Object root = Json.parse(json);
        if (!(root instanceof Map<?, ?> map)) throw new IllegalArgumentException("root must be an object");
        Object list = map.get("announcements");
        List<Entry> out = new ArrayList<>();
        if (list == null) return out;
        if (!(list instanceof List<?> entries)) throw new IllegalArgumentException("announcements must be a list");

        Set<String> seen = new HashSet<>();
        for (Object o : entries) {
            if (!(o instanceof Map<?, ?> m)) continue;
            String id = str(m.get("id"));
            String title = clean(str(m.get("title")), MAX_TITLE);
            String text = clean(str(m.get("text")), MAX_TEXT);
            LocalDate date = date(str(m.get("date")));
            // seen.add runs last, so an entry rejected for a blank title or date does not claim
            // its id; a later valid entry with that id is still kept.
            if (id.isBlank() || title.isBlank() || date == null || !seen.add(id)) continue;
            String category = clean(str(m.get("category")), MAX_CATEGORY);
            LocalDate updated = date(str(m.get("updated")));
            out.add(new Entry(id, title, text, date, category.isEmpty() ? null : category, updated));
            // The limit counts accepted entries in document order, before sorting, so the kept 200
            // are the first in the file, not the newest.
            if (out.size() >= MAX_ENTRIES) break;
        }
        sort(out);
        return out;
    }

    /** Newest first by date; List.sort is stable, ties keep their relative order. */
    public static void sort(List<Entry> entries) {
        // Dates are never null here because parse skips undated entries; entries built elsewhere
        // must have a date too.
        entries.sort(Comparator.comparing(Entry::date).reversed());
    }

    /** Serialise the document and append the trailing newline. */
    public static String toJson(List<Entry> entries) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("format", 1);
        List<Object> items = new ArrayList<>();
        for (Entry e : entries) items.add(e.toJson());
        root.put("announcements", items);
        return Json.write(root) + '\n';
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return LocalDate.parse(s.strip());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---- editing operations ----

    /** Short id: ISO date, a base-36 time group and a base-36 random group, all file-safe. */
    public static String newId(LocalDate date) {
        // The time group wraps every 100,000,000 ms, and the random group has at most three
        // base-36 digits, below 46,656 which is 36 cubed.
        return date + "-"
                + Long.toString(System.currentTimeMillis() % 100_000_000L, 36) + "-"
                + Integer.toString(new Random().nextInt(46_656), 36);
    }

    public static List<Entry> withAdded(List<Entry> entries, Entry added) {
        List<Entry> out = new ArrayList<>(entries);
        out.add(added);
        sort(out);
        return out;
    }

    public static List<Entry> withReplaced(List<Entry> entries, Entry replacing) {
        List<Entry> out = new ArrayList<>();
        // Keeps the list size: an id that matches nothing leaves the list unchanged, and every
        // entry with that id is replaced.
        for (Entry e : entries) out.add(e.id().equals(replacing.id()) ? replacing : e);
        sort(out);
        return out;
    }

    public static List<Entry> without(List<Entry> entries, String id) {
        List<Entry> out = new ArrayList<>();
        // Order is kept from the input, so no re-sort is needed.
        for (Entry e : entries) if (!e.id().equals(id)) out.add(e);
        return out;
    }
}
