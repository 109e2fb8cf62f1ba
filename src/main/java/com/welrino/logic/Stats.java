package com.welrino.logic;

/** Process-wide event counters. */
public final class Stats {

    private Stats() {
    }

    /**
     * Captured once when the class is first initialized, so session time counts from first use of
     * Stats.
     */
    public static final long SESSION_START = System.currentTimeMillis();

    public static int phaseChanges;
    public static int sunrises;
    public static int sunsets;
    public static int warnings;
    public static int notifications;

    public static long sessionSeconds() {
        return (System.currentTimeMillis() - SESSION_START) / 1000;
    }
}
