// Stand-in for Fabric Loader's implementation class: reads fabric.mod.json from the classpath.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoaderImpl() {
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        for (JsonObject mod : mods()) {
            if (mod.has("id") && mod.get("id").getAsString().equals(id)) {
                String version = mod.has("version") ? mod.get("version").getAsString() : "0.0.0";
                Version v = () -> version;
                ModMetadata meta = () -> v;
                ModContainer container = () -> meta;
                return Optional.of(container);
            }
        }
        return Optional.empty();
    }

    /** Instantiates every class listed under entrypoints.<key> of every fabric.mod.json. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                try {
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, ex);
                }
            }
        }
        return out;
    }

    private static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The loader and the API are mods too; this stand-in plays both.
        mods.add(JsonParser.parseString("{\"id\":\"fabricloader\",\"version\":\"0.17.0\"}").getAsJsonObject());
        mods.add(JsonParser.parseString("{\"id\":\"fabric-api\",\"version\":\"0.0.0+26.2\"}").getAsJsonObject());
        return mods;
    }
}
