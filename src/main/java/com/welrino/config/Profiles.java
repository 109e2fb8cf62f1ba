package com.welrino.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Design-Profile: benannte Einstellungs-Sets fuer komplette Optiken.
 *
 * <p>Ein Profil ist ein Properties-Abzug der Profilwerte
 * ({@link Setting#profile}) als Einzeldatei im Ordner <em>profiles/</em> des
 * Datenverzeichnisses. Dateinamen entstehen aus dem Namen (Umlaute umschrieben,
 * uebrige Sonderzeichen ersetzt und mit Hash versehen); der eingegebene Name
 * steht im Schluessel {@code profile.name}.</p>
 *
 * <p>Import/Export laeuft ueber Text (z.B. Zwischenablage) oder den Ordner
 * <em>import/</em>. Aktivieren wendet die Werte ueber die normalen Setter an.</p>
 */
public final class Profiles {

    /** Kennzeichen-Schluessel, an dem eine Profildatei erkannt wird. */
    public static final String MARKER = "dnc.profile";

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private Profiles() {
    }

    // --------------------------------------------------------------- Verzeichnis

    private static Path dir() throws IOException {
        // The directory is created on every access, so callers never have to handle a missing
        // folder.
        Path d = ConfigManager.dataDir().resolve("profiles");
        Files.createDirectories(d);
        return d;
    }

    /** Name bereinigen: Steuerzeichen & Pfadzeichen raus, kurz halten. */
    public static String cleanName(String name) {
        // Path separators, wildcard characters, quotes, pipes and control characters are removed.
        // Null becomes "". The name is cut to 32 characters and trimmed again, because the cut can
        // leave a trailing space.
        String n = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
        if (n.length() > 32) {
            n = n.substring(0, 32).trim();
        }
        return n;
    }

    /** Dateiname fuer einen Namen: Umlaute werden umschrieben, Akzente entfernt.
     * Andere Zeichen werden zu <em>_</em>; dann haengt ein Hash des bereinigten
     * Namens an, damit verschiedene Namen nicht auf dieselbe Datei fallen. */
    static String fileName(String name) {
        String clean = cleanName(name);
        String stripped = clean
                .replace("\u00e4", "ae").replace("\u00f6", "oe").replace("\u00fc", "ue")
                .replace("\u00c4", "Ae").replace("\u00d6", "Oe").replace("\u00dc", "Ue")
                .replace("\u00df", "ss");
        // Zerlegen und Akzentzeichen entfernen; was danach nicht ASCII ist,
        // laeuft in den Hash-Zweig.
        String decomposed = Normalizer.normalize(stripped, Normalizer.Form.NFD);
        decomposed = decomposed.replaceAll("\\p{M}", "");
        StringBuilder safe = new StringBuilder();
        boolean hadForeign = false;
        for (char c : decomposed.toCharArray()) {
            // Only ASCII letters, digits, '-' and '_' pass through unchanged. A space becomes '_'
            // without forcing a hash suffix.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_') {
                safe.append(c);
            } else if (c == ' ') {
                safe.append('_');
            } else {
                hadForeign = true;
                safe.append('_');
            }
        }
        // A name with no usable characters falls back to "profile".
        String base = safe.length() == 0 ? "profile" : safe.toString();
        // For example, "Café" becomes "Cafe.properties" because the accent is stripped first.
        // "A.B" contains '.', so it becomes "A_B-" followed by up to five hex digits of the hash,
        // because of the 0xFFFFF mask.
        if (hadForeign) {
            // Stabiler Suffix anhand des bereinigten Originals: getrennte Namen bleiben
            // getrennt, statt durch Sammel-Unterstriche zu kollidieren.
            base += "-" + Integer.toHexString(clean.hashCode() & 0xFFFFF);
        }
        return base + ".properties";
    }

    private static Path file(String name) throws IOException {
        return dir().resolve(fileName(name));
    }

    /** Vorhandene Profilnamen (echte GUI-Namen), alphabetisch. */
    public static List<String> list() {
        List<String> out = new ArrayList<>();
        // Files that cannot be read are skipped. An I/O error on the directory yields the names
        // gathered so far.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir(), "*.properties")) {
            for (Path f : ds) {
                Properties p = read(f);
                if (p != null) {
                    // A file without profile.name is listed under its file name, with underscores
                    // shown as spaces.
                    out.add(p.getProperty("profile.name",
                            f.getFileName().toString().replace(".properties", "")
                                    .replace('_', ' ')));
                }
            }
        } catch (IOException ignored) {
        }
        // The sort ignores case, so "alpha" and "Beta" sort as they would be read.
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    public static boolean exists(String name) {
        try {
            return Files.exists(file(name));
        } catch (IOException e) {
            return false;
        }
    }

    private static Properties read(Path f) {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f)) {
            // Immer als UTF-8 lesen.
            p.load(new InputStreamReader(in,
                    StandardCharsets.UTF_8));
            return p;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- Aufnahme

    /** Snapshot der aktuellen Profilwerte als Profil-Properties. */
    static Properties currentAsProfile(String name) {
        // SortedProperties is used so that the written file has a stable key order.
        Properties p = new ConfigManager.SortedProperties();
        p.setProperty(MARKER, "1");
        p.setProperty("profile.name", name);
        for (Setting s : Settings.all()) {
            // Only settings flagged as profile settings go into a profile. Every other setting
            // stays global.
            if (!s.profile) {
                continue;
            }
            p.setProperty(s.key, s.serialize());
        }
        return p;
    }

    private static void write(Path f, Properties p) throws IOException {
        try (OutputStream out = Files.newOutputStream(f)) {
            // The writer uses UTF-8 to match read(). Properties.store would otherwise escape
            // non-Latin-1 characters.
            p.store(new OutputStreamWriter(out,
                    StandardCharsets.UTF_8),
                    "RAVEN NEXT LEVEL design profile");
        }
    }

    /** Aktuelle Optik unter Namen speichern. Null bei Erfolg, sonst Fehlertext. */
    public static String save(String name) {
        // The cleaned name is used for both the file and profile.name, so a later exists() or
        // activate() with the raw name resolves to the same file.
        String clean = cleanName(name);
        if (clean.isEmpty()) {
            return "empty";
        }
        try {
            write(file(clean), currentAsProfile(clean));
            ConfigManager.setExtra("profile.active", clean);
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    // ----------------------------------------------------------------- Anwenden

    /**
     * Profil anwenden und als aktiv vermerken.
     *
     * @return Anzahl nicht ladbarer Werte; -1 bei Lesefehler
     */
    public static int activate(String name) {
        try {
            Properties p = read(file(name));
            if (p == null) {
                return -1;
            }
            // The active marker is set even when some values were skipped. Only an unreadable file
            // returns -1 without changing it.
            int skipped = applyProfile(p);
            ConfigManager.setExtra("profile.active", cleanName(name));
            return skipped;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Wendet alle vorhandenen Profilwerte an. Jede tatsaechliche Wertaenderung
     * markiert die Einstellungen als geaendert. Liefert die Anzahl nicht ladbarer Werte. */
    static int applyProfile(Properties p) {
        int skipped = 0;
        for (Setting s : Settings.all()) {
            if (!s.profile) {
                continue;
            }
            String raw = p.getProperty(s.key);
            if (raw == null) {
                continue;
            }
            // The value is captured before loading, so the settings are marked dirty only when a
            // value really changes, including after a failed load.
            Object before = s.get();
            if (!s.load(raw)) {
                skipped++;
            }
            if (!s.get().equals(before)) {
                Settings.markDirty();
            }
        }
        return skipped;
    }

    // --------------------------------------------------------------- Verwaltung

    public static boolean delete(String name) {
        try {
            boolean removed = Files.deleteIfExists(file(name));
            // The active marker is cleared even when no file existed.
            if (cleanName(name).equals(ConfigManager.extra("profile.active", ""))) {
                ConfigManager.setExtra("profile.active", null);
            }
            return removed;
        } catch (IOException e) {
            return false;
        }
    }

    /** Umbenennen: Datei + Name; aktives Profil zieht nach. Null bei Erfolg. */
    public static String rename(String oldName, String newName) {
        String clean = cleanName(newName);
        if (clean.isEmpty()) {
            return "empty";
        }
        // The target is checked before reading the source, so an existing profile is never
        // overwritten.
        if (exists(clean)) {
            return "exists";
        }
        try {
            Properties p = read(file(oldName));
            if (p == null) {
                return "missing";
            }
            p.setProperty("profile.name", clean);
            // The new file is written before the old one is deleted, so a failed write leaves the
            // original in place.
            write(file(clean), p);
            Files.deleteIfExists(file(oldName));
            if (cleanName(oldName).equals(ConfigManager.extra("profile.active", ""))) {
                ConfigManager.setExtra("profile.active", clean);
            }
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /** Freier Name fuer Duplizieren/Importieren; haengt bei Bedarf eine Zahl an. */
    public static String uniqueName(String base) {
        String clean = cleanName(base);
        if (clean.isEmpty()) {
            clean = "Profil";
        }
        if (!exists(clean)) {
            return clean;
        }
        // Candidates run from "Name 2" to "Name 999". The timestamp is only a last resort.
        for (int i = 2; i < 1000; i++) {
            String candidate = withSuffix(clean, " " + i);
            if (!exists(candidate)) {
                return candidate;
            }
        }
        return withSuffix(clean, " " + System.currentTimeMillis());
    }

    /** The base is shortened first, so the suffix survives the 32-character cut of cleanName. */
    private static String withSuffix(String clean, String suffix) {
        return cleanName(clean.substring(0, Math.min(clean.length(), 32 - suffix.length()))) + suffix;
    }

    /** Profil kopieren; Ergebnisname zurueck ({@code null} bei Fehler). */
    public static String duplicate(String name) {
        try {
            Properties p = read(file(name));
            if (p == null) {
                return null;
            }
            // For example, "Blue" tries "Blue (2)" first and then "Blue (2) 2".
            String copy = uniqueName(name + " (2)");
            p.setProperty("profile.name", copy);
            write(file(copy), p);
            return copy;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Setzt ein benanntes Profil auf die Standardwerte zurueck.
     *
     * @param name Profilname
     * @return {@code true} bei geschriebener Datei
     */
    public static boolean resetToDefaults(String name) {
        try {
            // A fresh Properties is built without reading the old file, so any keys that are not
            // settings are lost.
            Properties p = new ConfigManager.SortedProperties();
            p.setProperty(MARKER, "1");
            p.setProperty("profile.name", cleanName(name));
            for (Setting s : Settings.all()) {
                if (s.profile) {
                    p.setProperty(s.key, s.serializeDefault());
                }
            }
            write(file(name), p);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------ Import/Export

    /** Profil als Properties-Text (Zwischenablage / Teilen). Null bei Fehler. */
    public static String exportText(String name) {
        try {
            Properties p = read(file(name));
            if (p == null) {
                return null;
            }
            StringWriter sw = new StringWriter();
            sorted(p).store(sw, "RAVEN NEXT LEVEL design profile");
            return sw.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /** Profil-Datei nach exports/ kopieren. Pfad oder {@code null}. */
    public static Path exportFile(String name) {
        try {
            Path out = ConfigManager.dataDir().resolve("exports");
            Files.createDirectories(out);
            // The export keeps the same file name as in profiles/ and overwrites an earlier
            // export.
            Path target = out.resolve(file(name).getFileName());
            Files.copy(file(name), target,
                    StandardCopyOption.REPLACE_EXISTING);
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stabil sortierte Kopie. */
    private static Properties sorted(Properties p) {
        // This copy lets store() write the keys in sorted order whatever the source ordering was.
        Properties out = new ConfigManager.SortedProperties();
        out.putAll(p);
        return out;
    }

    /**
     * Ergebnis eines Imports: Profilname, uebernommene und uebersprungene Werte.
     *
     * @param name      importierter Profilname ({@code null} bei Fehler)
     * @param applied   Anzahl uebernommener Werte
     * @param invalid   Anzahl uebersprungener (unlesbarer) Werte
     * @param error     Fehlertext oder {@code null}
     */
    public record ImportResult(String name, int applied, int invalid, String error) {
    }

    /** Profil-Text einlesen, pruefen und als neues Profil speichern. */
    public static ImportResult importText(String text) {
        if (text == null || text.isBlank()) {
            return new ImportResult(null, 0, 0, "empty");
        }
        Properties src = new Properties();
        try {
            // Unlike read(), this uses a StringReader, so the text is taken as characters with no
            // charset step.
            src.load(new StringReader(text));
        } catch (IOException | IllegalArgumentException e) {
            return new ImportResult(null, 0, 0, "format");
        }
        // Without the marker the text is rejected, even if it holds valid settings.
        if (src.getProperty(MARKER) == null) {
            return new ImportResult(null, 0, 0, "marker");
        }
        Properties applied = new ConfigManager.SortedProperties();
        int taken = 0;
        int skipped = 0;
        for (Setting s : Settings.all()) {
            if (!s.profile) {
                continue; // nur Profilwerte uebernehmen
            }
            String raw = src.getProperty(s.key);
            if (raw == null) {
                continue;
            }
            // Nur Werte uebernehmen, die sich parsen lassen.
            if (s.parse(raw.trim()) == null) {
                skipped++;
                continue;
            }
            applied.setProperty(s.key, raw.trim());
            taken++;
        }
        // Importing never overwrites an existing profile. A clashing name gets a number appended.
        String name = uniqueName(src.getProperty("profile.name", "Import"));
        applied.setProperty(MARKER, "1");
        applied.setProperty("profile.name", name);
        try {
            write(file(name), applied);
        } catch (IOException e) {
            // The counts are still reported when writing fails, but the name is null.
            return new ImportResult(null, taken, skipped, e.getMessage());
        }
        return new ImportResult(name, taken, skipped, null);
    }

    /**
     * Ordner-Import: alle {@code *.properties} im Ordner {@code import/}
     * einspielen und die erfolgreichen Quellen in {@code .imported}
     * umbenennen (nie zweimal importieren). Rueckgabe: Anzahl Profile.
     */
    public static int importFolder() {
        int count = 0;
        try {
            Path in = ConfigManager.dataDir().resolve("import");
            Files.createDirectories(in);
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(in, "*.properties")) {
                for (Path f : ds) {
                    // Each file is read as UTF-8. A file that cannot be read stays in place like a
                    // rejected one, and the loop goes on with the next.
                    try {
                        ImportResult r = importText(Files.readString(f,
                                StandardCharsets.UTF_8));
                        if (r.error() == null) {
                            count++;
                            // Only successful imports are renamed, so rejected files stay in place
                            // and are tried again next time.
                            Files.move(f, f.resolveSibling(f.getFileName() + ".imported"),
                                    StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return count;
    }

    /** Name des aktiven (zuletzt angewandten/gespeicherten) Profils. */
    public static String active() {
        return ConfigManager.extra("profile.active", "");
    }
}
