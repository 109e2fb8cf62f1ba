package com.welrino.config;

/**
 * Option value types used by {@link S}. Labels live in the lang files under
 * {@code dnc.enum.<type>.<constant>}.
 */
public final class Opt
{
    private Opt()
    {
    }

    public enum CountdownStyle implements Labeled
    {
        /**
         * Renaming a constant changes its label key, "dnc.enum.<type>.<constant>", so the lang
         * files must follow.
         */
        REMAINING, EVENT, TIME_ONLY
    }

    public enum ProgressStyle implements Labeled
    {
        OFF, BAR, RING
    }

    public enum PlaytimeFormat implements Labeled
    {
        CLOCK, HOURS_MINUTES, COMPACT, VERBOSE
    }

    public enum PlaytimeSource implements Labeled
    {
        WORLD_TOTAL, SESSION
    }

    public enum PlaytimeVisibility implements Labeled
    {
        HUD_AND_MENU, MENU_ONLY
    }

    public enum HudLayout implements Labeled
    {
        COMPACT, NORMAL, DETAILED
    }

    /** Frame shape of the surfaces. */
    public enum FrameStyle implements Labeled
    {
        MINECRAFT, FLAT, ROUNDED
    }

    /** Shared spacing scale of the menu */
    public enum Density implements Labeled
    {
        COMPACT, NORMAL, SPACIOUS
    }

    public enum MenuStyle implements Labeled
    {
        RAVEN, MINECRAFT, MODERN
    }

    public enum SidebarMode implements Labeled
    {
        AUTO, NAMES, ICONS
    }

    public enum NotifyPosition implements Labeled
    {
        TOP_CENTER, TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT, CENTER
    }

    public enum NotifyStyle implements Labeled
    {
        SMALL, CARD
    }

    /** What is shown first when the menu is opened. */
    public enum StartView implements Labeled
    {
        OVERVIEW, LAST_CATEGORY
    }

    public enum Rounding implements Labeled
    {
        DOWN, NEAREST, UP
    }

    public enum HudUpdate implements Labeled
    {
        /**
         * Constant names are user-facing labels through labelKey, so keep them in step with the
         * lang files.
         */
        EVERY_TICK, FOUR_PER_SECOND, ONCE_PER_SECOND
    }

    /** What Save does: ask first or save automatically. */
    public enum SaveMode implements Labeled
    {
        ASK, AUTO
    }

    public enum StopwatchFormat implements Labeled
    {
        CLOCK, DAYS, WORDS, COMPACT
    }

    public enum MinimapShape implements Labeled
    {
        ROUND, SQUARE
    }

    /** Fixed zoom steps, in pixels per block. */
    public enum MapZoom implements Labeled
    {
        /**
         * Each step doubles the one before it: 0.5, 1, 2 and 4 pixels per block.
         */
        FAR(0.5), NORMAL(1.0), NEAR(2.0), CLOSE(4.0);
        public final double pxPerBlock;

        MapZoom(double pxPerBlock)
        {
            this.pxPerBlock = pxPerBlock;
        }
    }

    /** Size of the map in the menu, as a fraction. */
    public enum MenuMapSize implements Labeled
    {
        /**
         * The fractions are the share of the menu that the map covers, for example 0.21 for
         * MEDIUM.
         */
        SMALL(0.17f), MEDIUM(0.21f), LARGE(0.26f);
        public final float fraction;

        MenuMapSize(float fraction)
        {
            this.fraction = fraction;
        }
    }

    /** Curated gradient set. */
    public enum GradientStyle implements Labeled
    {
        VIOLET, AURORA, OCEAN, SUNSET, NEON, ICE, GOLD, RAINBOW
    }

    /** Reminder sounds plus OFF. */
    public enum SoundChoice implements Labeled
    {
        /**
         * OFF is listed first so it is the first choice in the list, before the sounds.
         */
        OFF, BELL, CHIME, PLING, HARP, XYLOPHONE, FLUTE, AMETHYST, ORB, LEVEL_UP
    }
}
