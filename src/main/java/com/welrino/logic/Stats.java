package com.welrino.logic;

/** Process-wide event counters. */
public final class Stats {

    private Stats() {
    }

    /** Taken when the game starts the mod ({@link #init()}). */
    private static long sessionStart;

    public static int phaseChanges;
    public static int sunrises;
    public static int sunsets;
    public static int warnings;
    public static int notifications;

    public static void init() {
        sessionStart = System.currentTimeMillis();
    }

    public static long sessionSeconds() {
        return (System.currentTimeMillis() - sessionStart) / 1000;
    }
}
