package com.welrino.content;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The bundled release notes: one {@link ContentFile} block per entry with {@code type},
 * {@code version}, {@code date} (ISO), {@code planned} (true/false) and localized
 * {@code title} and {@code text}. Also the id-list format used for read/seen sets in the
 * config extras.
 */
public final class News {

    /** Where the release notes live in the jar. */
    static final String RESOURCE = "/assets/daynight_countdown/content/news.txt";

    /** Entry types; the order is the filter chip's cycle order. */
    public enum Type {
        FEATURE, IMPROVEMENT, FIX, DESIGN, PERFORMANCE, SECURITY, COMPATIBILITY, TECHNICAL, INFO;

        /** For example FIX gives "dnc.news.type.fix". */
        public String labelKey() {
            return "dnc.news.type." + name().toLowerCase(Locale.ROOT);
        }

        /** Unknown or missing names read as INFO. */
        static Type of(String name) {
            if (name == null) return INFO;
            try {
                // Case and surrounding spaces are ignored, so " fix " reads as FIX.
                return valueOf(name.strip().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return INFO;
            }
        }
    }

    /** One release note. {@code date} is null when the file gives none or an unreadable one. */
    public record Entry(String id, Type type, String version, LocalDate date, boolean planned,
                        ContentFile.Block block) {

        public String title(boolean german) {
            return ContentFile.localized(block, "title", german);
        }

        public String text(boolean german) {
            return ContentFile.localized(block, "text", german);
        }
    }

    private static News bundled;

    private final List<Entry> entries;
    private final List<Entry> planned;

    private News(List<Entry> entries, List<Entry> planned) {
        this.entries = Collections.unmodifiableList(entries);
        this.planned = Collections.unmodifiableList(planned);
    }

    /** The release notes shipped in the jar, read once. */
    public static synchronized News bundled() {
        // Guarded by the class lock through synchronized, so the resource is parsed at most once.
        if (bundled == null) bundled = of(ContentFile.resource(RESOURCE));
        return bundled;
    }

    /**
     * Build from parsed blocks. Blocks with a blank id are skipped, a repeated id keeps its first
     * block. Released entries are sorted newest version first; within a version the file order
     * stays. Planned entries keep the file order.
     */
    static News of(List<ContentFile.Block> blocks) {
        List<Entry> released = new ArrayList<>();
        List<Entry> planned = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (ContentFile.Block b : blocks) {
            // The blank check comes first, so blank ids never enter the set; add returning false
            // marks a repeat.
            if (b.id().isBlank() || !ids.add(b.id())) continue;
            Entry e = new Entry(b.id(), Type.of(b.get("type")), b.get("version", "").strip(),
                    Announcements.date(b.get("date")), "true".equalsIgnoreCase(b.get("planned", "").strip()), b);
            (e.planned() ? planned : released).add(e);
        }
        // List.sort is stable, and reversing the comparator still makes equal versions compare as
        // 0, so they keep file order.
        released.sort(Comparator.comparing(Entry::version, News::compareVersions).reversed());
        return new News(released, planned);
    }

    /** Released entries, newest version first. */
    public List<Entry> entries() {
        return entries;
    }

    /** Entries announced for a coming version. */
    public List<Entry> planned() {
        return planned;
    }

    /** Released entries whose id is not in {@code read}; planned entries are never unread. */
    public List<Entry> unread(Set<String> read) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) if (!read.contains(e.id())) out.add(e);
        return out;
    }

    public int unreadCount(Set<String> read) {
        return unread(read).size();
    }

    /** A new set: {@code read} plus every released id. */
    public Set<String> allRead(Set<String> read) {
        Set<String> out = new LinkedHashSet<>(read);
        for (Entry e : entries) out.add(e.id());
        return out;
    }

    /** A comma-separated id list as a mutable, ordered set; blanks are dropped. */
    public static Set<String> parseIds(String joined) {
        Set<String> out = new LinkedHashSet<>();
        if (joined == null) return out;
        for (String id : joined.split(",")) {
            // Blankness is tested before stripping, so " a , ,b" gives {a, b}; split also drops
            // trailing empty pieces.
            if (!id.isBlank()) out.add(id.strip());
        }
        return out;
    }

    /** The inverse of {@link #parseIds}. */
    public static String joinIds(Collection<String> ids) {
        // Ids are not escaped, so an id containing a comma reads back as two ids.
        return String.join(",", ids);
    }

    /**
     * Compares "X.Y.Z" numerically part by part; a release is newer than the same number with a
     * suffix ("1.2.0" after "1.2.0-beta1"). Non-numeric parts compare as text.
     */
    static int compareVersions(String a, String b) {
        // Everything after the first '-' is the suffix; only the part before it is split on dots.
        int da = a.indexOf('-'), db = b.indexOf('-');
        String[] pa = (da >= 0 ? a.substring(0, da) : a).split("\\.");
        String[] pb = (db >= 0 ? b.substring(0, db) : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as "0", so "1.2" and "1.2.0" compare equal.
            String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // If either part is not a number, both compare as text, so "10" sorts before "9a".
                c = x.compareTo(y);
            }
            if (c != 0) return c;
        }
        // When only one side has a suffix, that side is older.
        if ((da >= 0) != (db >= 0)) return da >= 0 ? -1 : 1;
        // Suffixes compare as text, so "beta10" sorts before "beta2".
        return da >= 0 ? a.substring(da + 1).compareTo(b.substring(db + 1)) : 0;
    }
}
