// Stand-in for the Fabric loader: reads every fabric.mod.json on the classpath with Gson, serves the
// mod containers, the config folder and the entrypoint instances. The game itself is a fixed container.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    public static final String GAME_VERSION = "1.21.11";
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<JsonObject> descriptors = new ArrayList<>();
    /**
     * Relative to the working directory and settable by the host, whereas Fabric's loader gives
     * the game directory's config folder and has no setter.
     */
    private Path configDir = Path.of("config");

    private FabricLoader() {
        mods.put("minecraft", new ModContainer(new ModMetadata("minecraft", GAME_VERSION)));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    descriptors.add(json);
                    mods.put(id, new ModContainer(new ModMetadata(id, json.get("version").getAsString())));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Host-side: where mods keep their configuration. */
    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Instantiates every class listed under entrypoints.key in the mods' descriptors. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject json : descriptors) {
            JsonObject points = json.getAsJsonObject("entrypoints");
            if (points == null || !points.has(key)) continue;
            for (JsonElement name : points.getAsJsonArray(key)) {
                try {
                    // Takes only a class name with a no-argument constructor, whereas Fabric's
                    // loader also accepts adapter objects and Class::member references.
                    out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), e);
                }
            }
        }
        return out;
    }
}
