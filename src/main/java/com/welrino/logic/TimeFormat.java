/*
 * Turns second counts and day-time ticks into display strings for countdowns, playtime,
 * stopwatches and in-game or real clocks. Numbers are split by integer division and padded by
 * two(), while any wording goes through the Tr passed in, so the caller chooses where text comes
 * from; simple() builds a Tr from a map. Negative second counts are clamped to zero before they
 * are split.
 */
package com.welrino.logic;

import com.welrino.CountdownCalculator;
import com.welrino.config.Opt;

import java.time.LocalTime;
import java.util.Locale;
import java.util.Map;

/** Pure time formatting, injectable translator. No Minecraft references except {@link Opt}. */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Two-digit zero padding without locale formatting. */
    private static String two(long value) {
        // Pads only single digits, so two(5) gives "05" and two(42) gives "42"; a negative value
        // would get no padding.
        return (value < 10 ? "0" : "") + value;
    }

    public static String countdown(long seconds, boolean clock, Opt.Rounding rounding, Tr tr) {
        seconds = Math.max(0, seconds);
        if (clock) {
            // Clock mode does not cap the minutes, so 3725 seconds gives "62:05".
            return (seconds / 60) + ":" + two(seconds % 60);
        }
        // For 90 seconds NEAREST gives round(1.5)=2, UP gives 149/60=2 and DOWN gives 1.
        long minutes = switch (rounding) {
            case NEAREST -> Math.round(seconds / 60.0);
            case UP -> (seconds + 59) / 60;
            case DOWN -> seconds / 60;
        };
        // Only a positive remainder that rounds to zero minutes (DOWN below 60 seconds, NEAREST
        // below 30) takes the under-minute text; exactly zero seconds still goes through the
        // minutes key as 0.
        if (minutes <= 0 && seconds > 0) {
            return tr.t("dnc.time.under_minute");
        }
        return tr.t("dnc.time.minutes", minutes);
    }

    private static String days(long days, Tr tr) {
        return tr.t(days == 1 ? "daynight_countdown.time.day" : "daynight_countdown.time.days", days);
    }

    public static String playtime(long totalSeconds, Opt.PlaytimeFormat format, Tr tr) {
        totalSeconds = Math.max(0, totalSeconds);
        // For 90061 seconds: days 1, hours 1, min 1, sec 1.
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long min = (totalSeconds / 60) % 60;
        long sec = totalSeconds % 60;
        String d = days > 0 ? days(days, tr) + " " : "";
        return switch (format) {
            case COMPACT -> d + hours + ":" + two(min);
            // CLOCK drops leading units that are zero, e.g. 125 seconds gives "2:05".
            case CLOCK -> days > 0
                    ? d + hours + ":" + two(min) + ":" + two(sec)
                    : hours > 0
                    ? hours + ":" + two(min) + ":" + two(sec)
                    : min + ":" + two(sec);
            // HOURS_MINUTES and VERBOSE give the same text; under one hour only the minutes key is
            // used.
            case HOURS_MINUTES, VERBOSE -> days == 0 && hours == 0
                    ? tr.t("dnc.time.minutes", min)
                    : d + tr.t("dnc.time.hours_minutes", hours, min);
        };
    }

    public static String stopwatch(long seconds, Opt.StopwatchFormat format, Tr tr) {
        seconds = Math.max(0, seconds);
        // totalHours is not split into days, so CLOCK and COMPACT show 90061 seconds as
        // "25:01:01", while WORDS and DAYS split out one day first.
        long totalHours = seconds / 3600;
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long min = (seconds / 60) % 60;
        long sec = seconds % 60;
        return switch (format) {
            case CLOCK -> two(totalHours) + ":" + two(min) + ":" + two(sec);
            case COMPACT -> totalHours > 0 ? totalHours + ":" + two(min) + ":" + two(sec) : min + ":" + two(sec);
            case WORDS -> days > 0 ? days + "d " + hours + "h " + two(min) + "m " + two(sec) + "s"
                    : hours > 0 ? hours + "h " + two(min) + "m " + two(sec) + "s"
                    : min > 0 ? min + "m " + two(sec) + "s" : sec + "s";
            case DAYS -> (days > 0 ? tr.t("dnc.time.day_short", days) + " " : "") + two(hours) + ":" + two(min) + ":" + two(sec);
        };
    }

    /** 0:00 at tick 18000 (midnight), 6:00 at tick 0 (sunrise). */
    public static String minecraftClock(long dayTime, boolean use24h) {
        // floorMod keeps negative day times inside one day before the hour is derived.
        long tick = Math.floorMod(dayTime, CountdownCalculator.DAY_LENGTH);
        // Adding 6 shifts the tick origin to 6:00, e.g. tick 18000 gives 24 % 24 = 0 and tick
        // 12500 gives hour 18 with 500*60/1000 = 30 minutes.
        int hour = (int) (tick / 1000 + 6) % 24;
        int minutes = (int) (tick % 1000 * 60 / 1000);
        if (use24h) {
            return two(hour) + ":" + two(minutes);
        }
        // Hours 0 and 12 both read as 12, so midnight is "12:00 AM" and noon "12:00 PM".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return hour12 + ":" + two(minutes) + (hour < 12 ? " AM" : " PM");
    }

    /** Clock text for the given time of day. */
    public static String realClock(LocalTime time, boolean use24h) {
        int hour = time.getHour();
        int minutes = time.getMinute();
        if (use24h) {
            return two(hour) + ":" + two(minutes);
        }
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return hour12 + ":" + two(minutes) + (hour < 12 ? " AM" : " PM");
    }

    /** Simple string-format translator backed by a map; unknown keys format themselves. */
    public static Tr simple(Map<String, String> bundle) {
        // A missing key is used as its own format string; Locale.ROOT keeps number formatting
        // independent of the system locale.
        return (key, args) -> String.format(Locale.ROOT, bundle.getOrDefault(key, key), args);
    }

    public interface Tr {
        String t(String key, Object... args);
    }
}
