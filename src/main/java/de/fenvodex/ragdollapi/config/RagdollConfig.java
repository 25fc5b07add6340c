/*
 * Keeps server-side properties files, each bound to a schema, plus one client camera file, and
 * registers a "ragdollconfig" command at gamemaster level with check, status and reload. Each
 * ConfigFile is read in two steps: prepare builds its values and throws on a bad file, and commit
 * makes those values live. load applies both steps to one file. The reload command prepares every
 * server file before it commits any of them, then runs the listeners added through onReload.
 */
package de.fenvodex.ragdollapi.config;

import de.fenvodex.ragdollapi.RagdollAPI;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Server settings files. Reload is transactional: every file is validated first; one invalid file makes none take effect. */
public final class RagdollConfig {
    private static final Logger LOG = LoggerFactory.getLogger("RagdollConfig");
    /**
     * Kept in registration order; check, status and reload all walk this list.
     */
    private static final List<ConfigFile> SERVER_FILES = new ArrayList<>();
    /**
     * Run only after a successful command reload, not on first load or on a camera reload.
     */
    private static final List<Runnable> RELOAD_LISTENERS = new ArrayList<>();
    private static ConfigFile physics;
    private static ConfigFile camera;

    private RagdollConfig() {}

    /**
     * Before initialize sets physics, every option gives its default; after that, it gives the
     * values of the last commit.
     */
    public static <T> T physics(ConfigSchema.Option<T> o) { return physics == null ? o.defaultValue() : physics.values().get(o); }

    public static ConfigFile registerServer(String name, ConfigSchema schema) {
        ConfigFile file = new ConfigFile(FabricLoader.getInstance().getConfigDir().resolve(name), schema);
        SERVER_FILES.add(file);
        // A file that fails here stays on its defaults, but it is still registered and returned,
        // so a later reload can bring it in.
        load(file);
        return file;
    }

    private static void load(ConfigFile f) {
        // A broken config is logged, not thrown: keep the previous values (or the defaults
        // on the very first startup) and leave the file untouched.
        try { f.commit(f.prepare()); LOG.info("Loaded {}", f.path.getFileName()); }
        catch (Exception e) {
            LOG.error("Could not load {}: {}. Keeping previous settings (defaults on first startup). File was not overwritten.", f.path, e.getMessage());
        }
    }
    public static void onReload(Runnable r) { RELOAD_LISTENERS.add(r); }

    public static void initialize() {
        physics = registerServer("ragdoll-physics.properties", Settings.Physics.SCHEMA);
        CommandRegistrationCallback.EVENT.register((d, ctx, env) -> d.register(Commands.literal("ragdollconfig").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("check").executes(c -> {
                // Stops at the first failing file, reports it and returns 0. The prepared values
                // are thrown away, so nothing live changes. A missing file counts as a failure
                // here and is never prepared.
                for (ConfigFile f : SERVER_FILES) {
                    try { if (!Files.exists(f.path)) throw new IllegalArgumentException("File missing; use reload to generate defaults."); f.prepare(); }
                    catch (Exception e) { c.getSource().sendFailure(Component.literal(f.path.getFileName() + ": " + e.getMessage() + ". Live settings unchanged.")); return 0; }
                }
                c.getSource().sendSuccess(() -> Component.literal("All " + SERVER_FILES.size() + " ragdoll config files are valid. Live settings unchanged."), false);
                return 1;
            }))
            .then(Commands.literal("status").executes(c -> {
                c.getSource().sendSuccess(() -> Component.literal("Manual key: " + physics(Settings.Physics.MANUAL_ENABLED) + " | Physics: " + physics(Settings.Physics.ENABLED)), false);
                // Hit lines appear only for files registered with the Hit schema, so with none
                // registered only the first line is sent.
                for (ConfigFile f : SERVER_FILES) if (f.schema == Settings.Hit.SCHEMA) {
                    var v = f.values();
                    c.getSource().sendSuccess(() -> Component.literal("Hit reactions - players: " + v.get(Settings.Hit.PVP) + ", mobs: " + v.get(Settings.Hit.MOB) + ", environment: " + v.get(Settings.Hit.ENVIRONMENT) + " | Addon: " + v.get(Settings.Hit.ENABLED)), false);
                    c.getSource().sendSuccess(() -> Component.literal("Ragdoll Hit 3.2+: vanilla momentum and damage. Troll settings belong to ragebaited-ragdoll.properties."), false);
                }
                return 1;
            }))
            .then(Commands.literal("reload").executes(c -> {
                // LinkedHashMap keeps registration order, so commits run in the same order as
                // SERVER_FILES.
                LinkedHashMap<ConfigFile, ConfigSchema.Values> next = new LinkedHashMap<>();
                for (ConfigFile f : SERVER_FILES) {
                    // One failing file returns before stopAll or any commit, so no file's values
                    // change.
                    try { next.put(f, f.prepare()); }
                    catch (Exception e) { String m = f.path.getFileName() + ": " + e.getMessage() + ". No server settings were changed."; LOG.error(m); c.getSource().sendFailure(Component.literal(m)); return 0; }
                }
                RagdollAPI.stopAll(); // stop active ragdolls before the new values take effect
                // Listeners run after every commit, so they read the new values.
                next.forEach(ConfigFile::commit); RELOAD_LISTENERS.forEach(Runnable::run);
                c.getSource().sendSuccess(() -> Component.literal("Ragdoll settings reloaded from " + SERVER_FILES.size() + " server config files. Existing ragdolls recovered."), true); return 1;
            }))));
    }

    /** Client camera settings from ragdoll-camera.properties in the config folder. */
    public static void initializeCamera() { camera = new ConfigFile(FabricLoader.getInstance().getConfigDir().resolve("ragdoll-camera.properties"), Settings.Camera.SCHEMA); load(camera); }
    /**
     * Gives defaults until initializeCamera has run.
     */
    public static <T> T camera(ConfigSchema.Option<T> o) { return camera == null ? o.defaultValue() : camera.values().get(o); }
    /**
     * Returns null on success, or the error message on failure; commit is skipped on failure, so
     * the previous camera values stay.
     */
    public static String reloadCamera() { try { camera.commit(camera.prepare()); return null; } catch (Exception e) { LOG.error("Camera reload rejected: {}", e.getMessage()); return e.getMessage(); } }
}
