package com.welrino.config;

import java.util.Locale;

/** Option enums expose a translation key instead of hard-coded (English) text. */
public interface Labeled
{
    /**
     * Enum constants fulfil this through Enum.name(), so an enum needs only to declare the
     * interface.
     */
    String name();

    default String labelKey()
    {
        // For example, Opt.SaveMode.AUTO gives "dnc.enum.savemode.auto". Two nested enums with the
        // same simple name would share keys.
        return "dnc.enum." + getClass().getSimpleName().toLowerCase(Locale.ROOT) + "."
                + name().toLowerCase(Locale.ROOT);
    }
}
