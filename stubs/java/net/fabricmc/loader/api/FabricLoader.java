// Stand-in for Fabric Loader, written from this mod's calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The game dir is the system property fabric.gameDir, else the working directory. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Path.of(System.getProperty("fabric.gameDir", ".")); }
    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
