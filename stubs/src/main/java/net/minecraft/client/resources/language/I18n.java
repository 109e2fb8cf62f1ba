// Stand-in for Minecraft 26.2's class of this name: English only, read from every
// assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Reads en_us.json from the classpath once, on the first lookup, and never reloads; the game's
 * table comes from the selected language over the resource packs and is rebuilt on resource
 * reload.
 */
public class I18n {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> table;

    private I18n() {
    }

    public static String get(String key, Object... args) {
        String pattern = table().get(key);
        if (pattern == null) return key;
        if (args.length == 0) return pattern;
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            // A bad pattern gives the pattern itself, where the game returns it prefixed with a
            // format-error note.
            return pattern;
        }
    }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        Map<String, String> merged = new HashMap<>();
        try {
            for (String name : langFiles()) {
                Enumeration<URL> urls = I18n.class.getClassLoader().getResources(name);
                for (URL url : Collections.list(urls)) {
                    try (InputStream in = url.openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            merged.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        table = merged;
        return table;
    }

    /** Resource names of the lang files, found by listing every "assets" root on the classpath. */
    private static List<String> langFiles() throws IOException {
        List<String> names = new ArrayList<>();
        for (URL root : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
            if (root.getProtocol().equals("file")) {
                Path dir;
                try {
                    dir = Path.of(root.toURI());
                } catch (URISyntaxException e) {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(dir)) {
                    namespaces.filter(ns -> Files.isRegularFile(ns.resolve("lang/en_us.json")))
                            .forEach(ns -> names.add("assets/" + ns.getFileName() + "/lang/en_us.json"));
                }
            } else if (root.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                jar.stream().map(e -> e.getName()).filter(n -> LANG_FILE.matcher(n).matches()).forEach(names::add);
            }
        }
        // Each name is looked up with getResources, which already returns every copy.
        return names.stream().distinct().toList();
    }
}
