// Stand-in for Fabric Loader, written from this mod's needs: reads fabric.mod.json from the class path
// and calls the mod's entrypoints, main first, then client.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Launch {
    private static boolean launched;

    private Launch() {}

    private static JsonObject modJson() {
        try (Reader in = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    /** The mixin configs the mod lists, each either a name or an object with a "config" name. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonElement e : modJson().getAsJsonArray("mixins"))
            configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        return configs;
    }

    /** Calls the main and then the client entrypoints, once per JVM as the game does. */
    public static synchronized void start() {
        if (launched) return;
        launched = true;
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        for (String side : List.of("main", "client"))
            for (JsonElement name : entrypoints.getAsJsonArray(side)) {
                try {
                    // Reflection, because this loader's own package sees the parent's copies of the API types.
                    Class<?> type = Class.forName(name.getAsString(), true, ClassLoader.getSystemClassLoader());
                    type.getMethod(side.equals("main") ? "onInitialize" : "onInitializeClient")
                            .invoke(type.getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot start entrypoint " + name, e);
                }
            }
    }
}
