package com.welrino.gui;

import com.welrino.config.ConfigManager;
import com.welrino.content.Announcements;
import com.welrino.content.News;
import com.welrino.net.AnnouncementChannel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gemeinsamer Zugriff auf den Ankündigungs-Kanal.
 *
 * <p>Gelesene Ankündigungen (IDs) liegen als Zusatzfeld in der Config.
 */
public final class AnnouncementState {

    private static AnnouncementChannel channel = new AnnouncementChannel(Runnable::run);

    private AnnouncementState() {}

    public static AnnouncementChannel channel() { return channel; }

    /** Ersetzt den Kanal. */
    public static void setChannel(AnnouncementChannel replacement) { channel = replacement; }

    public static final String READ_KEY = "ann.read";

    /** IDs der bereits geöffneten Ankündigungen. */
    public static Set<String> read() {
        // The IDs are stored as one joined string under READ_KEY; a missing key falls back to
        // empty text.
        return News.parseIds(ConfigManager.extra(READ_KEY, ""));
    }

    /** Anzahl ungelesener Ankündigungen in der geladenen Liste. */
    public static int unread() {
        Set<String> read = read();
        int n = 0;
        // Only IDs in the currently loaded list count, so read IDs that have since disappeared are
        // ignored.
        for (Announcements.Entry e : channel.list()) if (!read.contains(e.id())) n++;
        return n;
    }

    /** Markiert alle aktuell geladenen Ankündigungen als gelesen – nur bei sicherem Stand. */
    public static void markAllRead() {
        List<Announcements.Entry> list = channel.list();
        Set<String> ids = new LinkedHashSet<>();
        for (Announcements.Entry e : list) ids.add(e.id());
        String joined = News.joinIds(ids);
        // If the stored value is unchanged, skip saving.
        if (joined.equals(ConfigManager.extra(READ_KEY, ""))) return;
        // Leere Liste ohne OK-Status: gespeicherten Stand nicht überschreiben.
        if (list.isEmpty() && channel.status() != AnnouncementChannel.Status.OK) return;
        // This replaces rather than merges, so IDs no longer in the list drop out of the stored
        // set.
        ConfigManager.setExtra(READ_KEY, joined);
        ConfigManager.saveExtrasOnly();
    }
}
