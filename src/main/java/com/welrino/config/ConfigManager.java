package com.welrino.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public final class ConfigManager
{
    /** Written as configFormat into the file. */
    public static final int FORMAT = 2;

    private static Path configFile;
    private static Path dataDir;

    /** The extra.* entries of the file (without prefix), written back on save. */
    private static final Map<String, String> EXTRAS = new LinkedHashMap<>();

    /** Result of the last {@link #load()}: keys with invalid values. */
    private static final List<String> warnings = new ArrayList<>();
    /** The last load or save error message, or null. */
    private static String lastError;

    private ConfigManager()
    {
    }

    public static void init(Path gameDir)
    {
        configFile = gameDir.resolve("daynight_countdown.properties");
        dataDir = gameDir.resolve("daynight_countdown");
        load();
    }

    public static Path configFile()
    {
        return configFile;
    }

    public static Path dataDir()
    {
        return dataDir;
    }

    public static List<String> warnings()
    {
        return warnings;
    }

    public static String lastError()
    {
        return lastError;
    }

    /** Persistent per-feature extras, stored as extra.* keys. */
    public static String extra(String key, String def)
    {
        return EXTRAS.getOrDefault(key, def);
    }

    public static void setExtra(String key, String value)
    {
        if (value == null)
        {
            EXTRAS.remove(key);
        }
        else
        {
            EXTRAS.put(key, value);
        }
    }

    // ------------------------------------------------------------------
    // Loading
    // ------------------------------------------------------------------

    public static void load()
    {
        warnings.clear();
        lastError = null;
        Properties props = new Properties();
        if (configFile != null && Files.exists(configFile))
        {
            try (InputStream in = Files.newInputStream(configFile))
            {
                props.load(in);
            }
            catch (IOException | IllegalArgumentException ex)
            {
                // Never crash on a broken file: keep defaults and move the
                // broken file aside (quarantine) for inspection.
                lastError = "Config file could not be read (" + ex.getMessage() + "). "
                        + "Defaults are used; the broken file was kept.";
                quarantine();
                // A partly read file is discarded whole, so no half-loaded values mix with the
                // defaults.
                props = new Properties();
            }
        }
        apply(props);
        // migrate runs after apply so that its values overwrite whatever apply set from the same
        // file.
        migrate(props);
        // This runs last, so an old default color is replaced even if migrate or apply set it.
        migrateDefaults(props);
        // Loading counts as the saved state; nothing is dirty right after a load.
        Settings.markClean();
    }

    static void apply(Properties props)
    {
        for (Setting<?> s : Settings.all())
        {
            // A present but invalid value is left to Setting.load and reported in warnings, unlike
            // a missing key.
            String raw = props.getProperty(s.key);
            if (raw == null)
            {
                // Missing key: default, silently (first run or new setting).
                s.resetSilently();
                continue;
            }
            if (!s.load(raw))
            {
                // Invalid value: surfaced as a warning.
                warnings.add(s.key);
            }
        }
        Settings.loadFavorites(props.getProperty("ui.favorites"));

        // Clearing first keeps extras from an earlier load out of a reload.
        EXTRAS.clear();
        for (String key : props.stringPropertyNames())
        {
            if (key.startsWith("extra."))
            {
                // For example, "extra.foo.bar" is stored under "foo.bar".
                EXTRAS.put(key.substring("extra.".length()), props.getProperty(key));
            }
        }
    }

    // The default UI palette changed. Files written with the previous
    // defaults still hold those old values explicitly — so ONLY values
    // matching the previous defaults are reset to the new ones. Any
    // individually chosen color is user data and always preserved.
    static final Map<String, String> OLD_DEFAULTS_1_0_5 = Map.ofEntries(
            Map.entry("ui.selected", "#5865F2"),
            Map.entry("ui.background", "#111319"),
            Map.entry("ui.header", "#171A22"),
            Map.entry("ui.sidebar", "#14161D"),
            Map.entry("ui.text", "#F1F3F8"),
            Map.entry("ui.heading", "#FFC857"),
            Map.entry("ui.subtitle", "#8A93A8"),
            Map.entry("ui.button", "#252A36"),
            Map.entry("ui.hover", "#3A4256"),
            Map.entry("ui.border", "#2A2F3C"),
            Map.entry("ui.progress", "#7C8CFF"),
            Map.entry("ui.slider", "#6C7CFF"),
            Map.entry("ui.icon", "#B9C2D6"),
            Map.entry("ui.disabled", "#3B4150"),
            Map.entry("ui.separator", "#232733"),
            Map.entry("ui.input", "#0B0C11"),
            Map.entry("ui.dropdown", "#1C2029"));

    static void migrateDefaults(Properties props)
    {
        for (Setting<?> s : Settings.all())
        {
            String old = OLD_DEFAULTS_1_0_5.get(s.key);
            String raw = props.getProperty(s.key);
            // The comparison trims and ignores case, so "#5865f2 " also counts as the old default.
            if (old != null && raw != null && raw.trim().equalsIgnoreCase(old))
            {
                s.resetSilently();
            }
        }
    }

    /** Older files without the migrated keys keep their effective values. */
    private static void migrate(Properties props)
    {
        // Files with the old accentMode 2 (fixed accent) and no hud.accent
        // key: take the old accentColor over as day and night accent.
        String mode = props.getProperty("accentMode");
        // A file that already has hud.accent was written after the change and is left alone.
        if (mode == null || props.getProperty("hud.accent") != null)
        {
            return;
        }
        if (mode.trim().equals("2"))
        {
            // If accentColor is missing, "#FFC73A" is parsed; if parsing fails, both accents keep
            // the values from apply.
            Integer argb = S.C_ACCENT_DAY.parse(props.getProperty("accentColor", "#FFC73A"));
            if (argb != null)
            {
                S.C_ACCENT_DAY.setSilently(argb);
                S.C_ACCENT_NIGHT.setSilently(argb);
            }
        }
    }

    private static void quarantine()
    {
        try
        {
            String stamp = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            // The timestamp has second resolution, so two quarantines in the same second replace
            // each other.
            Files.move(configFile, configFile.resolveSibling(
                    "daynight_countdown.properties.broken-" + stamp),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ignored)
        {
            // Quarantine is best-effort.
        }
    }

    // ------------------------------------------------------------------
    // Saving
    // ------------------------------------------------------------------

    public static Properties toProperties()
    {
        // The sorted subclass makes store() write keys in alphabetical order.
        Properties props = new SortedProperties();
        props.setProperty("configFormat", Integer.toString(FORMAT));
        for (Setting<?> s : Settings.all())
        {
            props.setProperty(s.key, s.serialize());
        }
        // Favorites are written separately from the settings loop, so they are not in
        // Settings.all().
        props.setProperty("ui.favorites", Settings.favoritesString());
        for (Map.Entry<String, String> e : EXTRAS.entrySet())
        {
            props.setProperty("extra." + e.getKey(), e.getValue());
        }
        return props;
    }

    /** Atomic save: write a temp file next to the target, then move it over. */
    public static String save()
    {
        if (configFile == null)
        {
            return "not initialised";
        }
        try
        {
            Files.createDirectories(configFile.getParent());
            // The temp file sits in the same directory so the move can be an atomic rename on the
            // same file system.
            Path tmp = configFile.resolveSibling("daynight_countdown.properties.tmp");
            try (OutputStream out = Files.newOutputStream(tmp))
            {
                toProperties().store(out,
                        "RAVEN NEXT LEVEL settings - change them in game with J (or /raven)");
            }
            try
            {
                Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            }
            catch (IOException atomicFailed)
            {
                // If the file system cannot move atomically, a plain replace follows; it can leave
                // a partial state if interrupted.
                Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING);
            }
            // Only a successful write clears the dirty flags; on an exception they stay set.
            Settings.markClean();
            return null;
        }
        catch (IOException ex)
        {
            lastError = ex.getMessage();
            return ex.getMessage();
        }
    }

    /**
     * Rewrites ONLY the {@code extra.*} entries — everything else in the file
     * stays untouched, so dirty settings of an open settings screen are not
     * saved along. Only when there is no file yet and no setting is dirty is
     * a complete save done instead.
     */
    public static String saveExtrasOnly()
    {
        if (configFile == null)
        {
            return "not initialised";
        }
        // With no file and nothing dirty, a full save writes the same values as a fresh file, so
        // it is used instead.
        if (!Files.exists(configFile) && !Settings.isDirty())
        {
            return save();
        }
        try
        {
            Properties props = new SortedProperties();
            if (Files.exists(configFile))
            {
                try (InputStream in = Files.newInputStream(configFile))
                {
                    // The file's current text is reloaded so its non-extra entries are written
                    // back as they stand and in-memory changes are kept out.
                    props.load(in);
                }
            }
            else
            {
                // A file created this way holds only configFormat and the extras, so later loads
                // use defaults for all settings.
                props.setProperty("configFormat", Integer.toString(FORMAT));
            }
            // EXTRAS is the sole source: stale extra.* entries must not survive.
            props.keySet().removeIf(k -> k.toString().startsWith("extra."));
            for (Map.Entry<String, String> e : EXTRAS.entrySet())
            {
                props.setProperty("extra." + e.getKey(), e.getValue());
            }
            Files.createDirectories(configFile.getParent());
            Path tmp = configFile.resolveSibling("daynight_countdown.properties.tmp");
            try (OutputStream out = Files.newOutputStream(tmp))
            {
                props.store(out,
                        "RAVEN NEXT LEVEL settings - change them in game with J (or /raven)");
            }
            try
            {
                Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            }
            catch (IOException atomicFailed)
            {
                Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING);
            }
            // Unlike save(), this leaves the dirty flags untouched because settings were not
            // written.
            return null;
        }
        catch (IOException | IllegalArgumentException ex)
        {
            lastError = ex.getMessage();
            return ex.getMessage();
        }
    }

    // ------------------------------------------------------------------
    // Backups
    // ------------------------------------------------------------------

    /**
     * The current state is saved first, then the file is copied to
     * backups/config-<stamp>.properties in the data directory.
     * Returns the backup name, or null on failure.
     */
    public static String backup()
    {
        try
        {
            // The result of save() is ignored; if it fails, the file that already exists is
            // copied.
            save();
            Path dir = dataDir.resolve("backups");
            Files.createDirectories(dir);
            String name = "config-"
                    + LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
                    + ".properties";
            // Backups in the same second replace each other.
            Files.copy(configFile, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            // Keep the 10 newest, delete older ones.
            List<Path> old = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "config-*.properties"))
            {
                for (Path p : ds)
                {
                    old.add(p);
                }
            }
            // Names differ only in the yyyyMMdd-HHmmss stamp, so natural order is oldest first and
            // removing from the front drops the oldest.
            old.sort(null);
            while (old.size() > 10)
            {
                Files.deleteIfExists(old.remove(0));
            }
            return name;
        }
        catch (IOException ex)
        {
            lastError = ex.getMessage();
            return null;
        }
    }

    /** Properties stored in key order (stable, diff-friendly files). */
    static final class SortedProperties extends Properties
    {
        @Override
        public Set<Map.Entry<Object, Object>> entrySet()
        {
            // Keys are compared by their string form, so non-String keys cannot throw
            // ClassCastException.
            TreeMap<Object, Object> sorted = new TreeMap<>(
                    (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
            for (Map.Entry<Object, Object> e : super.entrySet())
            {
                sorted.put(e.getKey(), e.getValue());
            }
            return Collections.unmodifiableSet(new LinkedHashSet<>(sorted.entrySet()));
        }
    }
}
