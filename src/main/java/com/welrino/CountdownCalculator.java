/*
 * Static helpers that reduce world time to a position in a 24000-tick day, test it against a night
 * window, count ticks to the next boundary, and turn ticks into a rounded-up mm:ss countdown.
 */
package com.welrino;

/** Pure world-time maths used by the countdown display. */
public final class CountdownCalculator {
    public static final long DAY_LENGTH = 24_000L;

    private CountdownCalculator() {
    }

    public static long timeOfDay(long worldTime) {
        return Math.floorMod(worldTime, DAY_LENGTH);
    }

    public static boolean isNight(long timeOfDay, int nightStart, int nightEnd) {
        return timeOfDay >= nightStart && timeOfDay < nightEnd;
    }

    public static long ticksUntilSwitch(long timeOfDay, int nightStart, int nightEnd) {
        if (timeOfDay >= nightStart && timeOfDay < nightEnd) {
            return nightEnd - timeOfDay;
        }
        if (timeOfDay < nightStart) {
            return nightStart - timeOfDay;
        }
        // Past the night window the count wraps into the next day: with nightStart 13000 and time
        // 23000, 24000 - 23000 + 13000 = 14000 ticks.
        return DAY_LENGTH - timeOfDay + nightStart;
    }

    public static long remainingSeconds(long ticks, double rate) {
        // A rate of zero or below is treated as 1.0, so the divisor is always positive.
        double perSecond = 20.0 * (rate <= 0 ? 1.0 : rate);
        // Rounds up, and the result is never below 1: 30 ticks at rate 1.0 is 1.5 s, shown as 2.
        long seconds = (long) Math.ceil(ticks / perSecond);
        return Math.max(1L, seconds);
    }

    /** Fixed mm:ss display. */
    public static String formatMinutesSeconds(long totalSeconds) {
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
