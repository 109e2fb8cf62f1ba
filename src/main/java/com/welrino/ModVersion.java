package com.welrino;

import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Central source of the display version, read from the loaded mod container.
 *
 * <p>Version format: {@code X.Y.Z-betaN} during beta, plain {@code X.Y.Z}
 * otherwise.
 */
public final class ModVersion {
    /** The product name. */
    public static final String NAME = "RAVEN NEXT LEVEL";

    private static String number;
    private static boolean beta;

    private ModVersion() {
    }

    private static void load() {
        // Cached after the first call; parse also writes the same fields and so replaces the
        // cached values.
        if (number != null) {
            return;
        }
        String raw = "dev";
        try {
            // Any failure, or a missing mod container, leaves the number as "dev".
            raw = FabricLoader.getInstance().getModContainer(WelriNoClient.MOD_ID)
                    .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                    .orElse("dev");
        } catch (RuntimeException | LinkageError ex) {
            // Fall back to "dev" when the lookup fails.
        }
        parse(raw);
    }

    /** Splits {@code X.Y.Z} / {@code X.Y.Z-betaN} into number + beta flag. */
    public static void parse(String raw) {
        // Only the first dash splits, so "1.0-beta-2" gives number "1.0" and a beta suffix; no
        // dash means no beta.
        raw = raw == null ? "dev" : raw.trim();
        int dash = raw.indexOf('-');
        String suffix = dash >= 0 ? raw.substring(dash + 1) : "";
        number = dash >= 0 ? raw.substring(0, dash) : raw;
        beta = suffix.toLowerCase(Locale.ROOT).startsWith("beta");
    }

    /** The version number alone, e.g. {@code 0.1.0} or {@code 1.2.0}. */
    public static String number() {
        load();
        return number;
    }

    /** "V0.1.0" style label (version number only, no name, no beta tag). */
    public static String label() {
        return "V" + number();
    }

    /** Number plus the {@code BETA} marker, e.g. "V0.1.0 BETA". */
    public static String fullLabel() {
        return label() + (isBeta() ? " BETA" : "");
    }

    /**
     * Increments a version string's trailing numeric segment, preserving any
     * {@code -...} suffix: {@code 0.1.0 -> 0.1.1},
     * {@code 1.0.9-beta2 -> 1.0.10-beta2}. Only the last segment before an
     * optional suffix is touched, so numbers inside the suffix itself are
     * never rewritten.
     */
    public static String next(String version) {
        // Throws when the text after the last dot is not a number, for example "dev".
        String core = version.trim();
        String suffix = "";
        int dash = core.indexOf('-');
        if (dash >= 0) {
            suffix = core.substring(dash);
            core = core.substring(0, dash);
        }
        // Without a dot, lastIndexOf is -1, so the whole core is read and incremented: "7" becomes
        // "8".
        int dot = core.lastIndexOf('.');
        long patch = Long.parseLong(core.substring(dot + 1));
        return core.substring(0, dot + 1) + (patch + 1) + suffix;
    }

    /** True for builds whose suffix after the first dash starts with "beta". */
    public static boolean isBeta() {
        load();
        return beta;
    }
}
