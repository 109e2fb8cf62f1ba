package com.welrino.config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The registry: every {@link Setting} registers itself here on construction, which gives search,
 * snapshots and reset one source of truth without every caller re-listing the settings.
 */
public final class Settings {

    private static final List<Setting<?>> ALL = new ArrayList<>();
    private static final Map<String, Setting<?>> BY_KEY = new LinkedHashMap<>();
    private static final List<Consumer<Setting<?>>> LISTENERS = new ArrayList<>();

    /** Most recently changed settings, newest first. */
    private static final Deque<String> RECENT = new ArrayDeque<>();
    /** Pinned settings by key, in the order they were added. */
    private static final List<String> FAVORITES = new ArrayList<>();

    private static boolean dirty;

    private Settings() {
    }

    static void register(Setting<?> setting) {
        // Keys identify settings in snapshots, favourites and the recent list, so a second setting
        // with the same key fails at construction.
        if (BY_KEY.containsKey(setting.key)) {
            throw new IllegalStateException("Duplicate setting " + setting.key);
        }
        ALL.add(setting);
        BY_KEY.put(setting.key, setting);
    }

    public static List<Setting<?>> all() {
        // S.init() is called before the registry is read in all(), get(), snapshot() and restore().
        S.init();
        return Collections.unmodifiableList(ALL);
    }

    public static Setting<?> get(String key) {
        S.init();
        return BY_KEY.get(key);
    }

    /** Called by {@link Setting#set} after the value changed. */
    static void changed(Setting<?> setting) {
        dirty = true;
        // Removing first keeps each key at most once, so a repeated change only moves the key to
        // the front.
        RECENT.remove(setting.key);
        RECENT.addFirst(setting.key);
        while (RECENT.size() > 10) RECENT.removeLast();
        for (Consumer<Setting<?>> listener : LISTENERS) {
            listener.accept(setting);
        }
    }

    public static void addListener(Consumer<Setting<?>> listener) {
        LISTENERS.add(listener);
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void markClean() {
        dirty = false;
    }

    public static void markDirty() {
        dirty = true;
    }

    // --- recent & favourites ----------------------------------------------------------------

    /** Recently changed settings, newest first, skipping hidden ones. */
    public static List<Setting<?>> recent() {
        List<Setting<?>> result = new ArrayList<>();
        for (String key : RECENT) {
            Setting<?> setting = BY_KEY.get(key);
            if (setting != null && !setting.hidden) result.add(setting);
        }
        return result;
    }

    public static boolean isFavorite(Setting<?> setting) {
        return FAVORITES.contains(setting.key);
    }

    public static void toggleFavorite(Setting<?> setting) {
        // remove returns false when the key was absent, so one call both pins and unpins.
        if (!FAVORITES.remove(setting.key)) {
            FAVORITES.add(setting.key);
        }
        // Favourites are saved with the settings, so pinning alone makes the settings dirty.
        dirty = true;
    }

    /** Favourites in the order they were pinned, keys that no longer exist dropped. */
    public static List<Setting<?>> favorites() {
        List<Setting<?>> result = new ArrayList<>();
        for (String key : FAVORITES) {
            Setting<?> setting = BY_KEY.get(key);
            if (setting != null) result.add(setting);
        }
        return result;
    }

    static String favoritesString() {
        return String.join(",", FAVORITES);
    }

    static void loadFavorites(String text) {
        FAVORITES.clear();
        if (text == null || text.isBlank()) return;
        for (String key : text.split(",")) {
            key = key.trim();
            // Unknown keys and duplicates in saved text are dropped, so the pinned list holds only
            // registered keys, each once.
            if (BY_KEY.containsKey(key) && !FAVORITES.contains(key)) FAVORITES.add(key);
        }
    }

    /** key -> serialized value. Favourites ride along as a pseudo-key. */
    public static Map<String, String> snapshot() {
        S.init();
        Map<String, String> out = new LinkedHashMap<>();
        for (Setting<?> setting : ALL) {
            out.put(setting.key, setting.serialize());
        }
        // Written after the settings so a setting with this same key would be overwritten in the
        // snapshot.
        out.put("ui.favorites", favoritesString());
        return out;
    }

    /** Apply a snapshot silently, then notify listeners that everything may have changed. */
    public static void restore(Map<String, String> values) {
        S.init();
        for (Setting<?> setting : ALL) {
            String raw = values.get(setting.key);
            // Keys missing from the map keep their current value rather than resetting.
            if (raw != null) setting.load(raw);
        }
        loadFavorites(values.get("ui.favorites"));
        for (Consumer<Setting<?>> listener : LISTENERS) {
            // null tells listeners that any setting may have changed, so they must accept a null
            // argument.
            listener.accept(null);
        }
    }

    // --- reset & diff -----------------------------------------------------------------------

    /** Non-default settings across the whole mod, in registry order (hidden ones excluded). */
    public static List<Setting<?>> changedFromDefault() {
        List<Setting<?>> result = new ArrayList<>();
        for (Setting<?> setting : all()) {
            if (setting.hidden) continue;
            if (!setting.isDefault()) result.add(setting);
        }
        return result;
    }

    /** Reset one category. */
    public static void resetCategory(Category category) {
        for (Setting<?> setting : all()) {
            if (setting.category == category) setting.reset();
        }
    }

    /** Reset only the settings in one section of a category. */
    public static void resetSection(Category category, String section) {
        for (Setting<?> setting : all()) {
            if (setting.category == category && setting.section.equals(section)) setting.reset();
        }
    }

    /** Whether a category has any settings. */
    public static boolean hasSettings(Category category) {
        for (Setting<?> setting : all()) {
            if (setting.category == category) return true;
        }
        return false;
    }

    public static void resetAll() {
        // Each reset goes through set, so only settings that actually change notify listeners and
        // enter the recent list.
        for (Setting<?> setting : all()) setting.reset();
    }

    // --- search -----------------------------------------------------------------------------

    /**
     * Case-insensitive substring search over the localized label, description, category and
     * section names, the key id and any {@link Setting#keywords search keywords}. Hidden settings
     * never match.
     */
    public static List<Setting<?>> search(String query, Function<String, String> localize) {
        List<Setting<?>> result = new ArrayList<>();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // A blank query returns nothing, never every setting.
        if (needle.isEmpty()) return result;
        for (Setting<?> setting : all()) {
            if (setting.hidden) continue;
            String haystack = (localize.apply(setting.labelKey()) + ' '
                    + localize.apply(setting.descKey()) + ' '
                    + localize.apply(setting.category.labelKey()) + ' '
                    + localize.apply("dnc.sec." + setting.section) + ' '
                    + setting.keywords + ' '
                    + setting.key).toLowerCase(Locale.ROOT);
            // every whitespace-separated token must match
            boolean all = true;
            // Tokens may appear in any order and in different fields, e.g. "night sound" matches a
            // night label whose description mentions sound.
            for (String token : needle.split("\\s+")) {
                if (!haystack.contains(token)) {
                    all = false;
                    break;
                }
            }
            if (all) result.add(setting);
        }
        return result;
    }

    /** How many feature switches are currently on. */
    public static int enabledFeatureCount() {
        int count = 0;
        for (Setting<?> setting : all()) {
            if (setting.feature && setting instanceof Setting.Bool bool && bool.on()) count++;
        }
        return count;
    }
}
