package com.welrino.config;

import java.util.Locale;

/**
 * Strict color parsing and formatting of hex color values.
 */
public final class Hex
{
    private Hex()
    {
    }

    public enum Error
    {
        NONE, EMPTY, TOO_SHORT, TOO_LONG, INVALID_CHAR
    }

    public record Result(int rgb, Error error)
    {
        public boolean ok()
        {
            return error == Error.NONE;
        }
    }

    /** Canonical display/storage form (uppercase, 6 hex digits). */
    public static String format(int rgb)
    {
        // The mask drops any alpha byte, so 0xFF112233 formats as "#112233".
        return String.format(Locale.ROOT, "#%06X", rgb & 0x00FFFFFF);
    }

    /**
     * Accepts #RRGGBB, RRGGBB, #RGB, RGB and 0xRRGGBB. Strictly: more than
     * six digits is an error (no silent truncation), anything non-hex is
     * rejected, and the numeric value is the rgb24 without alpha.
     */
    public static Result parse(String raw)
    {
        if (raw == null)
        {
            return new Result(0, Error.EMPTY);
        }
        String h = raw.trim();
        if (h.startsWith("#"))
        {
            // Both prefixes are stripped in this order, so "#0x123" is accepted as well.
            h = h.substring(1);
        }
        if (h.startsWith("0x") || h.startsWith("0X"))
        {
            h = h.substring(2);
        }
        if (h.isEmpty())
        {
            return new Result(0, Error.EMPTY);
        }
        for (char c : h.toCharArray())
        {
            // Checking characters before the length means "12G" gives INVALID_CHAR rather than
            // TOO_SHORT.
            if (Character.digit(c, 16) < 0)
            {
                return new Result(0, Error.INVALID_CHAR);
            }
        }
        // Each digit is doubled: "F0A" becomes "FF00AA". A length of 3 is counted after prefixes
        // are stripped.
        if (h.length() == 3)
        {
            StringBuilder s = new StringBuilder();
            for (char c : h.toCharArray())
            {
                s.append(c).append(c);
            }
            h = s.toString();
        }
        if (h.length() < 6)
        {
            return new Result(0, Error.TOO_SHORT);
        }
        if (h.length() > 6)
        {
            return new Result(0, Error.TOO_LONG);
        }
        // Six hex digits top out at 0xFFFFFF, so parseInt cannot overflow and the result has no
        // alpha.
        return new Result(Integer.parseInt(h, 16), Error.NONE);
    }
}
