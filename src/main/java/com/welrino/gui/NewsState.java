package com.welrino.gui;

import com.welrino.config.ConfigManager;
import com.welrino.content.News;

import java.util.Set;

/**
 * Release notes "read" set: entry IDs kept in the config
 * {@code extras} under {@link #KEY}.
 */
public final class NewsState {
    private NewsState() {}

    public static final String KEY = "news.read";

    /** Cache across the parsed set; keyed on the raw string. */
    private static Set<String> cache;
    private static String cacheRaw;
    private static int cachedUnread = -1;

    public static Set<String> read() {
        String raw = ConfigManager.extra(KEY, "");
        // The parse is redone only when the stored raw string changes.
        if (cache == null || !raw.equals(cacheRaw)) {
            cache = News.parseIds(raw);
            cacheRaw = raw;
            cachedUnread = -1; // set changed -> unread badge stale
        }
        return cache;
    }

    /** How many bundled entries are not yet read (menu badge). Cached. */
    public static int unread() {
        // Refreshes the cache first, so a changed config also clears the stale unread count.
        read();
        if (cachedUnread < 0) {
            cachedUnread = News.bundled().unreadCount(read());
        }
        return cachedUnread;
    }

    public static boolean isUnread(String id) {
        return !read().contains(id);
    }

    /** Marks everything bundled as read and saves (extras-only). */
    public static void markAllRead() {
        Set<String> next = News.bundled().allRead(read());
        // The null check makes sure the key is also written on first use, even when nothing needs
        // to be added.
        if (next.equals(read()) && ConfigManager.extra(KEY, null) != null) {
            cachedUnread = 0;
            return; // nothing to do - already stored
        }
        ConfigManager.setExtra(KEY, News.joinIds(next));
        ConfigManager.saveExtrasOnly();
        cache = next;
        // Re-read from the config so the cache key matches the form actually stored.
        cacheRaw = ConfigManager.extra(KEY, "");
        cachedUnread = 0;
    }

    /** Drops the cache so the set is re-read. */
    public static void reload() {
        cache = null;
        cachedUnread = -1;
    }
}
