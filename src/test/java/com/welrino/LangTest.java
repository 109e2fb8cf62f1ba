/*
 * Collects translation keys from the mod's registries and from string literals scanned out of
 * src/main/java, then checks each one through I18n.get. A key counts as missing when I18n.get
 * gives back the key itself. Each group becomes one deferred check, and assertAll runs all of
 * them, so a single run reports every group that has gaps. Starting a Game first puts the settings
 * registry and the language texts in place. The last checks confirm that the English texts were
 * the ones loaded.
 */
package com.welrino;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrino.config.Category;
import com.welrino.config.Hex;
import com.welrino.config.Labeled;
import com.welrino.config.Presets;
import com.welrino.config.Setting;
import com.welrino.config.Settings;
import com.welrino.content.News;
import com.welrino.gui.DayNightKeys;
import com.welrino.gui.Lang;
import com.welrino.gui.Pages;
import com.welrino.gui.Palette;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Every translation key the running mod builds resolves to a text in the loaded language files. */
class LangTest {
    @TempDir
    static Path dir;

    /**
     * A full key in a string literal of the mod's code (the mod's own have three parts); prefixes that
     * end with a dot are built on, and the config file names are no keys.
     */
    private static final Pattern LITERAL = Pattern.compile(
            "\"((?:dnc\\.[a-z0-9_]+|daynight_countdown\\.(?!properties)[a-z0-9_]+|gui|options)\\.[a-z0-9_.]*[a-z0-9_])\"");

    /**
     * Returns the check unrun, so assertAll can collect it; the failure message lists every
     * missing key of the group.
     */
    private static Executable resolves(String group, List<String> keys) {
        return () -> {
            List<String> raw = keys.stream().filter(k -> I18n.get(k).equals(k)).toList();
            assertTrue(raw.isEmpty(), group + " without a text: " + raw);
        };
    }

    private static <T> List<String> keys(Stream<T> items, Function<T, String> key) {
        return items.map(key).toList();
    }

    /** The literal keys in the mod's sources, comments left out. */
    private static List<String> literalKeys() throws IOException {
        // The TreeSet drops keys repeated across files and sorts them, so each missing literal is
        // reported once, in order.
        TreeSet<String> out = new TreeSet<>();
        // The relative path resolves against the working directory, so the test depends on running
        // from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                // Block comments are removed first with a non-greedy match across lines; after
                // that, only lines that start with // are dropped, so a // after code on the same
                // line stays and is still scanned.
                String code = Files.readString(file).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "");
                Matcher m = LITERAL.matcher(code);
                while (m.find()) out.add(m.group(1));
            }
        }
        return new ArrayList<>(out);
    }

    @Test
    void everyKeyTheModBuildsHasAText() throws IOException {
        // Only the side effect is needed: starting the mod fills Settings.all() and loads the
        // language texts that I18n.get reads.
        new Game(dir);
        List<Setting<?>> settings = Settings.all();
        List<String> choices = new ArrayList<>();
        for (Setting<?> s : settings) {
            if (s instanceof Setting.Choice<?> c) {
                // Each value of a Choice setting is cast to Labeled, so a choice value of another
                // type would throw ClassCastException here.
                for (Object v : c.values()) choices.add(((Labeled) v).labelKey());
            }
        }
        List<String> categories = new ArrayList<>();
        for (Category c : Category.values()) {
            // Every category needs four texts: its label, a ".short" form of that label, and a
            // description and a card text keyed by its id.
            categories.addAll(List.of(c.labelKey(), c.labelKey() + ".short", "dnc.catdesc." + c.id(), "dnc.catcard." + c.id()));
        }
        for (Category.Group g : Category.Group.values()) categories.addAll(List.of(g.labelKey(), g.shortKey()));
        // Built as "key.category.<namespace>.<path>" from the id of the mod's key category.
        String keyCategory = "key.category." + WelriNoClient.CATEGORY.id().getNamespace() + "." + WelriNoClient.CATEGORY.id().getPath();

        // literalKeys() is called while the arguments are built, so an IOException from walking
        // the sources ends the test before any group is checked.
        assertAll(
                resolves("settings", keys(settings.stream(), Setting::labelKey)),
                resolves("setting descriptions", keys(settings.stream(), Setting::descKey)),
                resolves("sections", keys(settings.stream(), s -> "dnc.sec." + s.section)),
                resolves("choice values", choices),
                resolves("categories and groups", categories),
                resolves("presets", keys(Stream.of(Presets.values()), Presets::labelKey)),
                resolves("palette groups", keys(Stream.of(Palette.GROUPS), g -> "dnc.color." + g.id())),
                resolves("quick switches", keys(Stream.of(Pages.QUICK), q -> "dnc.quick." + q.key)),
                resolves("news types", keys(Stream.of(News.Type.values()), News.Type::labelKey)),
                resolves("hex errors", keys(Stream.of(Hex.Error.values()), e -> "dnc.picker.error." + e.name().toLowerCase(Locale.ROOT))),
                // The Profiles page maps the error codes of Profiles to these; any other code is "io".
                resolves("profile errors", keys(Stream.of("marker", "empty", "format", "io"), c -> "dnc.ui.import_error_" + c)),
                resolves("rename errors", keys(Stream.of("exists", "empty", "io"), c -> "dnc.ui.rename_error_" + c)),
                resolves("key bindings", List.of(DayNightKeys.MENU.getName(), DayNightKeys.MINIMAP.getName(), keyCategory)),
                resolves("literal keys", literalKeys()),
                () -> assertEquals("en", I18n.get("dnc.content.lang")),
                () -> assertTrue(!Lang.german()));
    }
}
