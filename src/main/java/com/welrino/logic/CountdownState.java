/*
 * Keeps the day/night state for the current client in public static fields that the HUD and event
 * code read. tick() must run once per client tick: it marks the state unavailable outside a world,
 * when the clock read fails or outside the overworld, and otherwise hands the clock time to
 * calculate() at the configured update interval. calculate() derives the phase, remaining ticks
 * and seconds, and progress. It bumps revision whenever availability or a shown value changes, so
 * readers such as the HUD countdown text cache know when to rebuild.
 */
package com.welrino.logic;

import com.welrino.ClockRateTracker;
import com.welrino.CountdownCalculator;
import com.welrino.config.S;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * Shared day/night state for HUD and events: time of day, remaining ticks and
 * real seconds until the next phase change, phase progress and day fraction,
 * updated from the client tick.
 */
public final class CountdownState {
    private CountdownState() {}

    public static boolean available;
    public static boolean inWorld;
    public static long worldTick;
    public static long gameTime;
    public static long timeOfDay;
    public static boolean night;
    public static boolean paused;
    public static double rate = 1.0;

    public static long secondsToSwitch;
    public static long secondsToSunrise;
    public static long secondsToSunset;

    public static long ticksToSwitch;
    public static long ticksToSunrise;
    public static long ticksToSunset;

    /** Progress of the current phase 0→1. */
    public static float phaseProgress;
    /** Time of day as a fraction of the 24000-tick day. */
    public static float dayFraction;

    public static String dimension = "";

    /** Incremented whenever the availability or the shown values change. */
    public static long revision;

    private static final ClockRateTracker RATE = new ClockRateTracker();
    private static int tickCounter;

    /** Evaluate data for this client tick. */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // The revision is bumped only on a flip from available to unavailable, so leaving the
        // world invalidates cached text once and not on every tick.
        inWorld = level != null && mc.player != null;
        if (!inWorld) {
            if (available) revision++;
            available = false;
            dimension = "";
            return;
        }
        dimension = level.dimension().identifier().toString();
        tickCounter++;

        // The number of ticks between recalculations; the ONCE_PER_SECOND setting of 20 means
        // calculate() runs on every 20th tick.
        int every = switch (S.HUD_UPDATE.e()) {
            case EVERY_TICK -> 1;
            case FOUR_PER_SECOND -> 5;
            case ONCE_PER_SECOND -> 20;
        };

        long clockTime;
        try {
            clockTime = level.getDefaultClockTime();
        } catch (RuntimeException e) {
            // As above, a flip of availability bumps the revision once.
            if (available) revision++;
            available = false;
            return;
        }
        // The rate tracker is fed before the dimension check, so it keeps sampling the clock in
        // other dimensions as well.
        RATE.update(level, level.getGameTime(), clockTime);

        if (!Level.OVERWORLD.equals(level.dimension())) {
            if (available) revision++;
            available = false;
            return;
        }
        // While unavailable, this throttle is skipped, so the first tick after becoming available
        // computes values at once instead of waiting up to every ticks.
        if (available && tickCounter % every != 0) return;

        calculate(clockTime, level.getGameTime());
    }

    private static void calculate(long worldTick, long gameTime) {
        int nightStart = S.NIGHT_START.i();
        int nightEnd = S.NIGHT_END.i();
        long timeOfDay = CountdownCalculator.timeOfDay(worldTick);
        boolean night = CountdownCalculator.isNight(timeOfDay, nightStart, nightEnd);

        boolean paused = RATE.isPaused();
        double rate = paused ? 1.0 : RATE.rate();

        long ticksToSwitch = CountdownCalculator.ticksUntilSwitch(timeOfDay, nightStart, nightEnd);
        long ticksToSunrise = ticksUntil(timeOfDay, nightEnd);
        long ticksToSunset = ticksUntil(timeOfDay, nightStart);

        long secondsToSwitch = CountdownCalculator.remainingSeconds(ticksToSwitch, rate);
        long secondsToSunrise = CountdownCalculator.remainingSeconds(ticksToSunrise, rate);
        long secondsToSunset = CountdownCalculator.remainingSeconds(ticksToSunset, rate);

        float progress;
        if (night) {
            // The Math.max(1, ...) guards against a zero divisor when nightEnd equals nightStart.
            // For example, with nightStart 13000, nightEnd 23000 and timeOfDay 18000, progress is
            // 5000 / 10000 = 0.5.
            progress = (float) (timeOfDay - nightStart) / Math.max(1, nightEnd - nightStart);
        } else {
            long dayTicks = CountdownCalculator.DAY_LENGTH - (nightEnd - nightStart);
            // floorMod measures the ticks since nightEnd across the wrap of the day, so the result
            // stays non-negative when timeOfDay is below nightEnd.
            progress = (float) Math.floorMod(timeOfDay - nightEnd, CountdownCalculator.DAY_LENGTH)
                    / Math.max(1, dayTicks);
        }

        // These comparisons run against the previous values before they are overwritten below, so
        // only real changes bump revision.
        if (!available
                || night != CountdownState.night
                || paused != CountdownState.paused
                || secondsToSwitch != CountdownState.secondsToSwitch
                || secondsToSunrise != CountdownState.secondsToSunrise
                || secondsToSunset != CountdownState.secondsToSunset) {
            revision++;
        }

        available = true;
        CountdownState.worldTick = worldTick;
        CountdownState.gameTime = gameTime;
        CountdownState.timeOfDay = timeOfDay;
        CountdownState.night = night;
        CountdownState.paused = paused;
        CountdownState.rate = rate;
        CountdownState.ticksToSwitch = ticksToSwitch;
        CountdownState.ticksToSunrise = ticksToSunrise;
        CountdownState.ticksToSunset = ticksToSunset;
        // Remaining seconds are clamped at zero and progress to the range 0 to 1, so readers never
        // see negative times or an overshooting bar.
        CountdownState.secondsToSwitch = Math.max(0, secondsToSwitch);
        CountdownState.secondsToSunrise = Math.max(0, secondsToSunrise);
        CountdownState.secondsToSunset = Math.max(0, secondsToSunset);
        CountdownState.phaseProgress = Math.max(0f, Math.min(1f, progress));
        CountdownState.dayFraction = timeOfDay / 24000.0f;
    }

    /** Forward ticks from {@code from} to {@code to} on the 24000-tick day. */
    public static long ticksUntil(long from, long to) {
        // The result always lies in 0 to DAY_LENGTH - 1, and equal arguments give 0. For example,
        // ticksUntil(5, 3) is DAY_LENGTH - 2.
        return Math.floorMod(to - from, CountdownCalculator.DAY_LENGTH);
    }

    public static boolean warningActive() {
        // The warning stays active for as long as the remaining time is at or below the threshold,
        // unlike the one-shot notification in Events.
        return available && S.WARN.on() && !paused
                && secondsToSwitch <= S.WARN_SECONDS.i();
    }
}
