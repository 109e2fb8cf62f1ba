package com.welrino.config;

import java.util.Locale;

/**
 * The 14 menu categories, in the order they appear in the sidebar.
 */
public enum Category
{
    // Overview
    HOME(Group.OVERVIEW),
    NEWS(Group.OVERVIEW),
    ANNOUNCEMENTS(Group.OVERVIEW),
    // In game
    PLAYTIME_HUD(Group.INGAME),
    MAP(Group.INGAME),
    ALERTS(Group.INGAME),
    // Look & feel
    DESIGN(Group.LOOK),
    STYLE(Group.LOOK),
    PROFILES(Group.LOOK),
    ACCESSIBILITY(Group.LOOK),
    // System
    TUTORIAL(Group.SYSTEM),
    STATISTICS(Group.SYSTEM),
    ADVANCED(Group.SYSTEM),
    HELP(Group.SYSTEM);

    /**
     * Gliederungs-Gruppen der Sidebar: die 14 Kategorien fallen in vier
     * fachliche "Fächer".
     */
    public enum Group
    {
        OVERVIEW, INGAME, LOOK, SYSTEM;

        /** Übersetzungsschlüssel der Fach-Kopfzeile. */
        public String labelKey()
        {
            // For example, INGAME gives "dnc.group.ingame", and shortKey() then gives
            // "dnc.group.ingame.short".
            return "dnc.group." + name().toLowerCase(Locale.ROOT);
        }

        /** Übersetzungsschlüssel des kurzen Fachnamens. */
        public String shortKey()
        {
            return labelKey() + ".short";
        }
    }

    public final Group group;

    Category(Group group)
    {
        this.group = group;
    }

    /** Persistence/API identifier; the English name lowercased */
    public String id()
    {
        // Renaming a constant changes its stored ID, so saved files with the old ID fall back to
        // HOME.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Translation key of the display label */
    public String labelKey()
    {
        return "dnc.cat." + id();
    }

    /** True if this category opens a new sidebar group (Overview/In-game/...) */
    public boolean startsGroup()
    {
        // The first category always starts a group; after that a group starts wherever the group
        // differs from the previous constant's, so constants of one group must stay adjacent.
        return ordinal() == 0 || values()[ordinal() - 1].group != group;
    }

    /** Unknown or empty IDs fall back to HOME (never crash) */
    public static Category byId(String id)
    {
        for (Category c : values())
        {
            // Comparing c.id() against id keeps a null id from throwing; it matches nothing and
            // falls through to HOME.
            if (c.id().equals(id))
            {
                return c;
            }
        }
        return HOME;
    }
}
